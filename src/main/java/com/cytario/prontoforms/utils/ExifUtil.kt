/*
 * Copies EXIF metadata from a source image header onto the header of a rewritten image file,
 * optionally replacing its dimensions and GPS position. The two readExifInterface overloads open a
 * header from a file path or a content URI, logging and returning null on IOException. updateExif
 * reads the target file's header, copies a fixed tag list from the source, applies any new size
 * and coordinates, fills in a missing date, forces normal orientation and saves. Failures are
 * logged rather than thrown.
 */
package com.cytario.prontoforms.utils

import android.content.ContentResolver
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.cytario.prontoforms.Coordinates
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.common.utils.LogUtils
import java.io.IOException
import java.util.Date
import org.slf4j.event.Level

object ExifUtil {
    /**
     * The fixed set of tags copied by copyAllExifAttributes; tags outside this list are not
     * carried over from the source header.
     */
    private val EXIF_ATTRIBUTES = arrayOf(
        ExifInterface.TAG_F_NUMBER,
        ExifInterface.TAG_EXPOSURE_TIME,
        ExifInterface.TAG_ISO_SPEED_RATINGS,
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_GPS_PROCESSING_METHOD,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_FLASH,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_DATETIME,
        ExifInterface.TAG_IMAGE_LENGTH,
        ExifInterface.TAG_IMAGE_WIDTH,
        ExifInterface.TAG_ORIENTATION
    )


    /**
     * Reads a file's EXIF header to an [ExifInterface] object.
     */
    @JvmStatic
    fun readExifInterface(path: String): ExifInterface? {
        return try {
            ExifInterface(path)
        } catch (e: IOException) {
            LogUtils.log(
                ImageUtil::class.java,
                Level.WARN,
                "Failed to load JPEG Exif information",
                e
            )
            // Returning null lets callers treat an unreadable header as absent instead of handling
            // the exception.
            null
        }
    }

    /**
     * Reads a file's EXIF header to an [ExifInterface] object.
     */
    @JvmStatic
    fun readExifInterface(
        contentResolver: ContentResolver,
        content: Uri
    ): ExifInterface? {
        try {
            // If openInputStream returns null the use block is skipped and the method falls
            // through to return null; otherwise use closes the stream once the ExifInterface has
            // been built.
            contentResolver.openInputStream(content)?.use {
                return ExifInterface(it)
            }
        } catch (e: IOException) {
            LogUtils.log(
                ImageUtil::class.java,
                Level.WARN,
                "Failed to load JPEG Exif information",
                e
            )
        }
        return null
    }

    /**
     * `exif` is the source header and `path` is the file whose header is rewritten in place. The
     * method returns silently if either header is missing, and any exception while copying or
     * saving is logged at INFO and swallowed, so the caller gets no failure signal.
     */
    @JvmStatic
    fun updateExif(
        exif: ExifInterface?,
        path: String,
        size: ImageUtil.Size?,
        coordinates: Coordinates?
    ) {
        try {
            val ei = readExifInterface(path)
            if (exif == null || ei == null) {
                return
            }
            // Copy all attributes from original file
            copyAllExifAttributes(exif, ei)
            // Without a new size the source dimensions are kept; with one, height goes to
            // IMAGE_LENGTH and width to IMAGE_WIDTH, so 1024x768 gives length 768 and width 1024.
            if (size == null) {
                copyExifAttribute(exif, ei, ExifInterface.TAG_IMAGE_LENGTH)
                copyExifAttribute(exif, ei, ExifInterface.TAG_IMAGE_WIDTH)
            } else {
                ei.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, size.height.toString())
                ei.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, size.width.toString())
            }
            // Without coordinates the source GPS tags are kept. With coordinates, the reference
            // letter comes from the sign with a strict comparison: latitude 48.8 gives "N", -33.9
            // gives "S", and exactly 0 also gives "S" (likewise "W" for longitude 0).
            if (coordinates == null) {
                copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LATITUDE)
                copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LATITUDE_REF)
                copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LONGITUDE)
                copyExifAttribute(exif, ei, ExifInterface.TAG_GPS_LONGITUDE_REF)
            } else {
                ei.setAttribute(
                    ExifInterface.TAG_GPS_LATITUDE,
                    ImageUtil.convertToDegMinSec(coordinates.latitude)
                )
                ei.setAttribute(
                    ExifInterface.TAG_GPS_LATITUDE_REF,
                    if (coordinates.latitude > 0) "N" else "S"
                )
                ei.setAttribute(
                    ExifInterface.TAG_GPS_LONGITUDE,
                    ImageUtil.convertToDegMinSec(coordinates.longitude)
                )
                ei.setAttribute(
                    ExifInterface.TAG_GPS_LONGITUDE_REF,
                    if (coordinates.longitude > 0) "E" else "W"
                )
            }
            // Ensure date field
            if (LangUtils.isEmpty(ei.getAttribute(ExifInterface.TAG_DATETIME))) {
                // The date is written only if it is still empty after copying, so a date from the
                // source header takes precedence over the current time.
                ei.setAttribute(
                    ExifInterface.TAG_DATETIME,
                    DateTimeUtil.formatDateTimeToLocal(Date())
                )
            }
            // Set orientation to normal
            ei.setAttribute(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL.toString()
            )
            // Nothing is written to the file until this call, so an exception in any earlier step
            // leaves the file's header unchanged.
            ei.saveAttributes()
        } catch (e: Exception) {
            LogUtils.log(
                ImageUtil::class.java,
                Level.INFO,
                "Failed to copy Exif information",
                e
            )
        }
    }

    private fun copyAllExifAttributes(
        exif: ExifInterface,
        newExif: ExifInterface
    ) {
        for (attr in EXIF_ATTRIBUTES) {
            copyExifAttribute(exif, newExif, attr)
        }
    }

    /**
     * Only non-null, non-empty values are copied, so an empty source tag never erases a value
     * already present in the target.
     */
    private fun copyExifAttribute(
        exif: ExifInterface,
        newExif: ExifInterface,
        tag: String
    ) {
        val attr = exif.getAttribute(tag)
        if (!attr.isNullOrEmpty()) {
            newExif.setAttribute(tag, attr)
        }
    }
}
