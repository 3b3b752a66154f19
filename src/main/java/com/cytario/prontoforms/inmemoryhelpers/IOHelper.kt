/*
 * Routes file operations either to the real file system or to an in-memory image store, chosen
 * once by the isInMemory constructor flag. Each method branches on that flag. On disk it uses
 * java.io streams, FileUtils or EncryptionManager. In memory it reads and writes byte arrays keyed
 * by path in InMemoryImageStore and hands out InMemoryFile objects instead of File. Callers pass
 * path strings and get back streams, files or Exif data without needing to know which backing is
 * in use.
 */
package com.cytario.prontoforms.inmemoryhelpers

import android.content.ContentResolver
import android.net.Uri

import androidx.exifinterface.media.ExifInterface

import com.cytario.forms.manage.EncryptionManager
import com.cytario.prontoforms.camera.InMemoryImageStore.INSTANCE as InMemoryImageStore
import com.cytario.prontoforms.common.utils.IOUtils
import com.cytario.prontoforms.utils.ExifUtil
import com.cytario.prontoforms.utils.FileUtils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class IOHelper(private val isInMemory: Boolean) {

    /**
     * In memory, a path with no stored bytes yields null; on disk, a missing file makes the
     * FileInputStream constructor throw FileNotFoundException instead.
     */
    fun openInputStream(path: String): InputStream? =
        if (!isInMemory) {
            FileInputStream(path)
        } else {
            val bytes = InMemoryImageStore.getBytes(path)
            bytes?.let { ByteArrayInputStream(it) }
        }


    /**
     * The encrypted flag only matters on disk; in memory the same store stream is returned
     * whatever its value.
     */
    @Throws(FileNotFoundException::class)
    fun openOutputStream(path: String, encrypted: Boolean): OutputStream =
        if (!isInMemory) {
            if (encrypted)
                EncryptionManager.getInstance().createOutputStream(path)
            else
                FileOutputStream(path)
        } else {
            InMemoryImageStore.openOutputStream(path)
        }


    fun createFile(path: String): File =
        if (!isInMemory)
            File(path)
        else
            InMemoryFile(path)

    fun createFile(parent: File, child: String): File =
        if (!isInMemory)
            File(parent, child)
        else
            InMemoryFile(File(parent, child).path)

    fun getTempCacheFile(): File =
        if (!isInMemory)
            FileUtils.getTempCacheFile()
        else
            InMemoryFile(FileUtils.generateTempCacheFileName())

    /**
     * Copy content of the file specified by [sourcePath] to a new file specified by [destPath]
     */
    @Throws(IOException::class)
    fun copy(sourcePath: String, destPath: String) {
        // The source is still read through EncryptionManager's input stream and then written into
        // the store under destPath; use closes both streams even if the copy throws.
        if (isInMemory) {
            EncryptionManager.getInstance().createInputStream(sourcePath).use { input ->
                InMemoryImageStore.openOutputStream(destPath).use { output ->
                    IOUtils.copy(input, output)
                }
            }
        } else {
            FileUtils.copy(sourcePath, destPath)
        }
    }

    /**
     * Encrypt content of the file specified by [sourcePath] and copy it to a file specified by [destPath]
     */
    @Throws(IOException::class)
    fun encryptAndCopy(sourcePath: String, destPath: String) {
        if (!isInMemory) {
            EncryptionManager.getInstance().encryptAndCopyFile(sourcePath, destPath)
        } else {
            // If the store holds nothing under sourcePath, nothing is written and no error is
            // raised; otherwise the same bytes are stored under destPath with no encryption step.
            InMemoryImageStore.getBytes(sourcePath)?.let { bytes ->
                InMemoryImageStore.putBytes(destPath, bytes)
            }
        }
    }

    @Throws(IOException::class)
    fun copy(contentResolver: ContentResolver, content: Uri, destinationPath: String) {
        if (isInMemory) {
            val input = contentResolver.openInputStream(content)
            var output: ByteArrayOutputStream? = null
            // The finally block closes each stream only if it was opened; a null input from the
            // resolver skips the copy, but the output stream is still opened and closed.
            try {
                output = InMemoryImageStore.openOutputStream(destinationPath)
                if (input != null) {
                    IOUtils.copy(input, output)
                }
            } finally {
                input?.close()
                output?.close()
            }
        } else {
            EncryptionManager.getInstance().encryptAndCopyFile(contentResolver, content, destinationPath)
        }
    }

    @Throws(IOException::class)
    fun copyToTempFile(sourcePath: String, tempFilePath: String) {
        if (!isInMemory) {
            EncryptionManager.getInstance().decryptAndCopyFile(sourcePath, tempFilePath)
        } else {
            InMemoryImageStore.getBytes(sourcePath)?.let { bytes ->
                InMemoryImageStore.openOutputStream(tempFilePath).write(bytes)
            }
        }
    }

    /**
     * In memory this returns null when no image is stored under sdPath.
     */
    fun readExifInterface(sdPath: String): ExifInterface? {
        return if (!isInMemory) {
            ExifUtil.readExifInterface(sdPath)
        } else {
            InMemoryImageStore.getImage(sdPath)?.exifInterface
        }
    }
}
