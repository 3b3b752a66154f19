/*
 * Resolves integer filter codes to filter types and maps each filter type onto the filter engine's
 * OptimizationType. A SparseArray keyed by code is filled once, when the companion object is
 * initialized, and getByCode reads from it. The conversion is a fixed one-to-one mapping between
 * constants with matching names.
 */
package io.gallero.sdk.process

import android.util.SparseArray

import net.syvodor.snap.entity.OptimizationType

/**
 * Codes are not contiguous (0 to 4, 11, then 13 to 18), so lookups go through a keyed map rather
 * than by ordinal.
 */
enum class ImageFilterType(val code: Int, val filterName: String) {
    NONE(0, "none"),
    COLOR_ENHANCED(1, "color_enhanced"),
    GRAYSCALE(2, "grayscale"),
    BINARIZED(3, "binarized"),
    COLOR_DOCUMENT(4, "color_document"),
    PURE_BINARIZED(11, "pure_binarized"),
    BACKGROUND_CLEAN(13, "background_clean"),
    BLACK_AND_WHITE(14, "black_and_white"),
    OTSU_BINARIZATION(15, "otsu_binarization"),
    DEEP_BINARIZATION(16, "deep_binarization"),
    EDGE_HIGHLIGHT(17, "edge_highlight"),
    LOW_LIGHT_BINARIZATION(18, "low_light_binarization")

    ;

    companion object {

        /**
         * Each constant is put under its own code. If two constants ever shared a code, the one
         * declared later would replace the earlier one.
         */
        private val code2Type = SparseArray<ImageFilterType>().also{
                ImageFilterType.values().forEach { optimizationType ->
                    it.put(optimizationType.code, optimizationType)
                }
            }

        /**
         * Get an Image Filter Type for a specific filter code.
         */
        @JvmStatic
        fun getByCode(code: Int): ImageFilterType {
            // SparseArray returns null for an absent key, so a gap code such as 5 or 12 raises
            // IllegalStateException instead of falling back to NONE.
            return code2Type[code] ?: throw IllegalStateException("No Optimization type for code: " + code)
        }

        /**
         * Convert any [ImageFilterType] to an [OptimizationType] currently used by the current filter engine.
         */
        @JvmStatic
        fun convertFilterTypeToOptimizationType(
            filter: ImageFilterType
        ): OptimizationType {
            // Because this when is used as an expression over the enum, it must cover every
            // constant, so adding a filter without a branch here fails to compile.
            return when (filter) {
                ImageFilterType.NONE ->
                OptimizationType.NONE
                ImageFilterType.COLOR_ENHANCED ->
                OptimizationType.COLOR_ENHANCED
                ImageFilterType.GRAYSCALE ->
                OptimizationType.GRAYSCALE
                ImageFilterType.BINARIZED ->
                OptimizationType.BINARIZED
                ImageFilterType.COLOR_DOCUMENT ->
                OptimizationType.COLOR_DOCUMENT
                ImageFilterType.PURE_BINARIZED ->
                OptimizationType.PURE_BINARIZED
                ImageFilterType.BACKGROUND_CLEAN ->
                OptimizationType.BACKGROUND_CLEAN
                ImageFilterType.BLACK_AND_WHITE ->
                OptimizationType.BLACK_AND_WHITE
                ImageFilterType.OTSU_BINARIZATION ->
                OptimizationType.OTSU_BINARIZATION
                ImageFilterType.DEEP_BINARIZATION ->
                OptimizationType.DEEP_BINARIZATION
                ImageFilterType.EDGE_HIGHLIGHT ->
                OptimizationType.EDGE_HIGHLIGHT
                ImageFilterType.LOW_LIGHT_BINARIZATION ->
                OptimizationType.LOW_LIGHT_BINARIZATION
            }
        }
    }
}
