/*
 * Stand-in for Treessence's FileLoggerTree (fr.bipi.treessence.file): the library is only
 * published on a repository this machine can't reach. A Timber tree that writes the messages of
 * at least its minimum priority to rotating log files, through java.util.logging.FileHandler: the
 * file name pattern's %g is the file's number, each file holds up to the size limit in bytes, and
 * the oldest of the file limit is dropped. One line a message: time, priority letter, tag, text,
 * then the stack trace of an exception.
 */
package fr.bipi.treessence.file

import android.util.Log
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord

class FileLoggerTree private constructor(private val handler: FileHandler, private val minPriority: Int) : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= minPriority

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val level = when (priority) {
            Log.VERBOSE -> Level.FINEST
            Log.DEBUG -> Level.FINE
            Log.INFO -> Level.INFO
            Log.WARN -> Level.WARNING
            else -> Level.SEVERE
        }
        val record = LogRecord(level, message)
        record.loggerName = tag
        record.parameters = arrayOf(priority)
        record.thrown = t
        handler.publish(record)
    }

    private class LineFormatter : Formatter() {
        private val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

        override fun format(record: LogRecord): String {
            val letter = when (record.parameters?.firstOrNull()) {
                Log.VERBOSE -> 'V'
                Log.DEBUG -> 'D'
                Log.INFO -> 'I'
                Log.WARN -> 'W'
                Log.ERROR -> 'E'
                else -> 'A'
            }
            val line = StringBuilder()
            line.append(synchronized(time) { time.format(Date(record.millis)) })
                .append(' ').append(letter).append('/').append(record.loggerName ?: "").append(": ")
                .append(record.message).append('\n')
            record.thrown?.let { e ->
                val trace = StringWriter()
                e.printStackTrace(PrintWriter(trace))
                line.append(trace)
            }
            return line.toString()
        }
    }

    class Builder {
        private var fileName = "log"
        private var dirName = ""
        private var sizeLimit = 1024 * 1024
        private var fileLimit = 3
        private var minPriority = Log.VERBOSE
        private var append = true

        fun withFileName(fileName: String): Builder = apply { this.fileName = fileName }

        fun withDirName(dirName: String): Builder = apply { this.dirName = dirName }

        fun withSizeLimit(nbBytes: Int): Builder = apply { sizeLimit = nbBytes }

        fun withFileLimit(count: Int): Builder = apply { fileLimit = count }

        fun withMinPriority(priority: Int): Builder = apply { minPriority = priority }

        fun appendToFile(append: Boolean): Builder = apply { this.append = append }

        @Throws(IOException::class)
        fun build(): FileLoggerTree {
            val pattern = if (dirName.isEmpty()) fileName else File(dirName, fileName).path
            val handler = FileHandler(pattern, sizeLimit, fileLimit, append)
            handler.formatter = LineFormatter()
            handler.level = Level.ALL
            return FileLoggerTree(handler, minPriority)
        }
    }
}
