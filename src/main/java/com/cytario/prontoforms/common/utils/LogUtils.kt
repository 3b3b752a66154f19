/*
 * Wraps SLF4J logging backed by Logback: it reads and sets the root level through three display
 * strings, logs messages with exception causes folded into the text, and gathers the files in the
 * "logs" folder under the app's files directory. There, "log.txt" is the current file, and other
 * files matching the name filter are zipped with it into a timestamped archive.
 */
package com.cytario.prontoforms.common.utils

import android.content.Context
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.slf4j.event.Level
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FilenameFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipOutputStream

object LogUtils {

    const val ANSWER_PLACEHOLDER = "<Value is hidden>"

    const val LOG_LEVEL_TRACE = "Trace"
    const val LOG_LEVEL_DEBUG = "Debug"
    const val LOG_LEVEL_INFO = "Info"

    private val NEWLINE = System.getProperty("line.separator")
    private const val LOG_DIR_NAME = "logs"
    private const val LOG_FILE_NAME = "log.txt"

    /**
     * Matches "log", at least one more character, then ".txt". So "log1.txt" passes, but the
     * current "log.txt" and any ".zip" archive do not; the current file is added on its own.
     */
    private val LOGS_NAME_FILTER = object : FilenameFilter {
        val pattern: Pattern = Pattern.compile("log.+\\.txt")

        override fun accept(dir: File, filename: String): Boolean {
            return pattern.matcher(filename).matches()
        }
    }

    /**
     * The SLF4J binding must be Logback or the cast throws. Any level other than DEBUG or TRACE,
     * including WARN and ERROR, is reported as "Info".
     */
    @JvmStatic
    fun getRootLevel(): String? {
        val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)
        val logLevel = (rootLogger as ch.qos.logback.classic.Logger).level

        return when (logLevel.levelInt) {
            ch.qos.logback.classic.Level.DEBUG_INT -> LOG_LEVEL_DEBUG
            ch.qos.logback.classic.Level.TRACE_INT -> LOG_LEVEL_TRACE
            else -> LOG_LEVEL_INFO
        }
    }

    /**
     * Only the exact strings "Trace" and "Debug" pick those levels; null or any other text, such
     * as "debug", sets INFO. The confirming message reads the level back through getRootLevel.
     */
    @JvmStatic
    fun setRootLevel(level: String?) {
        val rootLogger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)
                as ch.qos.logback.classic.Logger
        val logLevel =
            when (level) {
                LOG_LEVEL_TRACE -> ch.qos.logback.classic.Level.TRACE
                LOG_LEVEL_DEBUG -> ch.qos.logback.classic.Level.DEBUG
                else -> ch.qos.logback.classic.Level.INFO
            }

        rootLogger.level = logLevel
        log(LogUtils::class.java, Level.INFO, "Log Level set to: ${getRootLevel()}")
    }

    private fun getLogFile(context: Context): File {
        val pfDir = File(context.filesDir, LOG_DIR_NAME)
        return File(pfDir, LOG_FILE_NAME)
    }

    /**
     * Compresses all available logs into a zip file and returns a reference to it.
     */
    @JvmStatic
    fun createLogsEmailAttachment(context: Context, appId: String): File {
        val logFile = getLogFile(context)
        val pfDir = File(context.filesDir, LOG_DIR_NAME)
        val archiveFile = File(pfDir, generateArchiveFileName(appId))
        // listFiles returns null when the folder is missing or unreadable, and the loop below is
        // then skipped.
        val logs = pfDir.listFiles(LOGS_NAME_FILTER)

        try {
            // The current log.txt goes in first, and a failure there ends the whole archive so
            // log.txt itself is returned. A failure on any other matched file is only logged and
            // skipped.
            FileOutputStream(archiveFile).use { fileOut ->
                BufferedOutputStream(fileOut).use { bufferedOut ->
                    ZipOutputStream(bufferedOut).use { zip ->
                        IOUtils.addToZip(zip, logFile)
                        logs?.forEach {
                            try {
                                IOUtils.addToZip(zip, it)
                            } catch (ex: IOException) {
                                log(LogUtils::class.java, Level.WARN, "Failed to add log file to zip folder: ${it.name}", ex)
                            }
                        }
                    }
                }
            }
        } catch (ex: IOException) {
            log(LogUtils::class.java, Level.WARN, "Failed to create log file zip archive: ${logFile.name}", ex)
            return logFile
        }

        return archiveFile
    }

    /**
     * Returns a log file name in yyyy-MM-dd_HH-mm-ss_appId.zip
     */
    private fun generateArchiveFileName(appId: String): String {
        // Locale.US keeps the digits ASCII whatever the device locale, and the time uses the
        // default time zone. So appId "abc" gives "<timestamp>_abc.zip".
        val sdf = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
        return String.format("%s_%s.zip", sdf.format(Date()), appId)
    }

    /**
     * Returns the current log file with each line ended by the platform separator. A missing file
     * gives an empty string, and a read error gives what was read so far; neither throws.
     */
    @JvmStatic
    fun readLatest(context: Context): String {
        var reader: BufferedReader? = null
        val result = StringBuilder()

        try {
            val logFile: File = getLogFile(context)

            if (logFile.exists()) {
                reader = BufferedReader(FileReader(logFile))

                while (true) {
                    val line = reader.readLine() ?: break
                    result.append(line).append(NEWLINE)
                }

                IOUtils.closeQuietly(reader)
            }
        } catch (ex: IOException) {
            log(LogUtils::class.java, Level.ERROR, "Failed to read logs.", ex)
        }

        return result.toString()
    }

    @JvmStatic
    fun log(
        type: Class<*>, level: Level, message: String,
        errorDetails: String?
    ) {
        log(type, level, message, null as Throwable?)
    }

    /**
     * An IOException "disk full" with no cause logs as the message followed by "\nCauses:\n>
     * IOException: disk full\n".
     */
    @JvmStatic
    @JvmOverloads
    fun log(type: Class<*>, level: Level, message: String, throwable: Throwable? = null) {
        var message = message
        var error = throwable
        if (error != null) {
            message += constructCausesMessage(error)
            // The causes are part of the message, so no stack trace is logged
            error = null
        }

        val log = LoggerFactory.getLogger(type)
        when (level) {
            Level.ERROR -> log.error(message, error)
            Level.WARN -> log.warn(message, error)
            Level.INFO -> log.info(message, error)
            Level.DEBUG -> log.debug(message, error)
            Level.TRACE -> log.trace(message, error)
        }
    }

    /**
     * Walks the cause chain and stops when a throwable repeats, so if A's cause is B and B's cause
     * is A it prints two lines instead of looping. Null gives only the header.
     */
    internal fun constructCausesMessage(throwable: Throwable?): String {
        var throwable: Throwable? = throwable
        val result = StringBuilder()
        result.append("\nCauses:\n")
        val processed: MutableList<Throwable?> = mutableListOf()

        while (throwable != null && !processed.contains(throwable)) {
            processed.add(throwable)
            result.append("> ").append(throwable.javaClass.simpleName).append(": ")
                .append(throwable.message).append('\n')
            throwable = throwable.cause
        }

        return result.toString()
    }
}
