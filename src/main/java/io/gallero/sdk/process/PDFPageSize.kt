package io.gallero.sdk.process

/**
 * The page size setting for the PDF rendering process.
 */
enum class PDFPageSize {
    /**
     * Every PDF page will have the dimensions of
     * the source image of the page.
     */
    FROM_IMAGE,

    /**
     * Every PDF page will have the dimensions of A4 and
     * the source image will be scaled aspect fit to fill the
     * available page area.
     *
     */
    A4,

    /**
     * Every PDF page will have the dimensions of A4 and
     * the source image will be scaled fill fit to fill the
     * available page area. Some parts of the image can
     * therefore lie outside of the page area and get clipped!
     */
    FIXED_A4,

    /**
     * Every PDF page will have the dimensions of US Letter and
     * the source image will be scaled aspect fit to fill the
     * available page area.
     *
     */
    US_LETTER,

    /**
     * Every PDF page will have the dimensions of US Letter and
     * the source image will be scaled fill fit to fill the
     * available page area. Some parts of the image can
     * therefore lie outside of the page area and get clipped!
     */
    FIXED_US_LETTER,

    /**
     * Every PDF page will have the dimensions of A4 or US Letter
     * depending on the device region and
     * the source image will be scaled aspect fit to fill the
     * available page area.
     */
    AUTO_LOCALE,

    /**
     * The page size is chosen according to the first image in the list.
     * If the image's width is greater than its height (landscape), then US Letter is used.
     * Otherwise (portrait) A4 is used.
     */
    AUTO,

}
