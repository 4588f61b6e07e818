/*
 * Pairs an in-process ReentrantLock shared by name with an optional OS lock on name.lck in the
 * given directory. lock always takes the thread lock, then, when asked, opens the file and locks
 * its FileChannel; unlock closes the channel, which releases the file lock, then releases the
 * thread lock, so each lock call needs a matching unlock on the same thread.
 */
package filelock

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class FileLock2(name: String, file: File?, private val lockByDefault: Boolean) {
    private val lockFile: File? = file?.let { File(it, name + ".lck") }
    private val threadLock = getThreadLock(name)

    private var channel: FileChannel? = null

    fun lock(lock:Boolean = lockByDefault) {
        threadLock.lock()
        if (lock) {
            try {
                channel = (lockFile ?: throw IOException("No lock directory was provided."))
                    .run {
                        parentFile?.mkdirs()
                        FileOutputStream(this).channel.also { it.lock() }
                    }
            } catch (ex: IOException) {
                channel = null
            }
        }
    }

    fun unlock() {
        try {
            channel?.close()
        } catch (ex: IOException) {
        }
        threadLock.unlock()
    }

    companion object {
        // One in-process lock per name, shared by all instances.
        private val threadLocksMap: HashMap<String, Lock> = HashMap()
        private fun getThreadLock(lock: String): Lock = synchronized(threadLocksMap) {
            threadLocksMap.getOrPut(lock) { ReentrantLock() }
        }
    }
}
