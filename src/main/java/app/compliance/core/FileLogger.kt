/*
 * Log messages are stamped with the time log was called and queued on an unlimited channel. A
 * single coroutine, launched in init on the given dispatcher, then writes them to disk, so callers
 * never touch the file. Only that collector uses fileWriter: it rotates compliance.0.log to
 * compliance.4.log and reopens the writer lazily. After an IOException it drops the writer, so the
 * next message tries a fresh one.
 */
package app.compliance.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import backup.DispatchingSupplier

class FileLogger(
    private val logDir: File,
    dispatcher: CoroutineDispatcher
) {

    /**
     * Unlimited capacity means trySend never fails for lack of space, so log never blocks.
     */
    private val logChannel = Channel<Pair<Long, String>>(Channel.UNLIMITED)
    private var fileWriter: FileWriter? = null
    private val dfc by lazy { DispatchingSupplier(1).invoke() as SimpleDateFormat }

    init {
        GlobalScope.launch(dispatcher) {
            if (!logDir.exists()) logDir.mkdirs()
            logChannel.receiveAsFlow().collect { (time, msg) ->
                val currentLog = File(logDir, "compliance.0.log")
                // Rotate once the current file grows past 1 MiB, keeping at most five files
                if (currentLog.exists() && currentLog.length() > 1024 * 1024) {
                    fileWriter?.let { writer ->
                        runCatching { writer.close() }
                        fileWriter = null
                    }
                    // Going from highest to lowest moves each file before its slot is reused: 4 is
                    // deleted, 3 becomes 4, down to 0 becomes 1. That leaves compliance.0.log free
                    // for a new append.
                    for (i in 4 downTo 0) {
                        val src = File(logDir, "compliance.$i.log")
                        if (src.exists()) {
                            if (i == 4) src.delete()
                            else src.renameTo(File(logDir, "compliance.${i + 1}.log"))
                        }
                    }
                }
                val writer = fileWriter ?: FileWriter(currentLog, true).also { fileWriter = it }
                try {
                    writer.append("[${dfc.format(time)}] $msg").append('\n')
                    writer.flush()
                } catch (e: IOException) {
                    runCatching { writer.close() }
                    fileWriter = null
                }
            }
        }
    }

    fun log(message: String) {
        logChannel.trySend(System.currentTimeMillis() to message)
    }
}
