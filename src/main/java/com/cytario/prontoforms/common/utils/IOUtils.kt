/*
 * Stream helpers for zipping files, copying, counting bytes and reading or writing UTF-8 text,
 * each looping over a 4096-element buffer until read returns -1. Callers own and close the streams
 * they pass in; addToZip closes only the file streams it opens itself.
 */
package com.cytario.prontoforms.common.utils

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Reader
import java.io.Writer
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object IOUtils {

@Throws(IOException::class)
@JvmStatic
fun addToZip(zipOutputStream: ZipOutputStream, file: File) {
    FileInputStream(file).use {
        BufferedInputStream(it).use {
            // The entry is named by the file name alone, so two files with the same name in
            // different folders make putNextEntry throw a duplicate-entry ZipException.
            zipOutputStream.putNextEntry(ZipEntry(file.name))
            copy(it, zipOutputStream)
        }
    }
}

@Throws(IOException::class)
@JvmStatic
fun copy(input: InputStream, output: OutputStream) {
    var read: Int
    val buffer = ByteArray(4096)
    // A read of 0 keeps looping; only -1 at end of stream stops it.
    while (input.read(buffer).also { read = it } >= 0)
        output.write(buffer, 0, read)
    // Flushes without closing, so a ZipOutputStream can take further entries.
    output.flush()
}

@Throws(IOException::class)
@JvmStatic
fun InputStream.getBytesCount(): Long {
    var read: Int
    var count: Long = 0;
    val buffer = ByteArray(4096)
    // Consumes the stream to its end, so the counted bytes can't be read again from it.
    while (this.read(buffer).also { read = it } >= 0)
        count += read;
    return count;
}

@Throws(IOException::class)
@JvmStatic
fun InputStream.readString(): String = InputStreamReader(this, StandardCharsets.UTF_8).readString()

@Throws(IOException::class)
@JvmStatic
fun Reader.readString(): String {
    var read: Int
    val builder = StringBuilder()
    val buffer = CharArray(4096)
    while (this.read(buffer).also { read = it } >= 0)
        builder.append(buffer, 0, read)
    return builder.toString()
}

@Throws(IOException::class)
@JvmStatic
fun OutputStream.writeString(string: String) {
    // The wrapping writer is flushed, not closed, so the underlying stream stays open.
    OutputStreamWriter(this, StandardCharsets.UTF_8).writeString(string)
}

@Throws(IOException::class)
@JvmStatic
fun Writer.writeString(string: String) {
    write(string)
    flush()
}

@JvmStatic
fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (e: Exception) {
        // errors while closing are ignored
    }
}
}
