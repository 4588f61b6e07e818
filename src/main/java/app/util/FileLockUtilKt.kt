/*
 * Inline helpers that hold a file-channel lock for as long as a caller's block runs: a shared lock
 * for input streams and an exclusive one for output streams, released in finally.
 */
package app.util

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.channels.FileLock
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Runs [delegate] with a shared lock on this stream's underlying channel.
 */
@OptIn(ExperimentalContracts::class)
inline fun <T> FileInputStream.withSharedLock(delegate: (stream: InputStream) -> T): T {
    contract {
        callsInPlace(delegate, kotlin.contracts.InvocationKind.EXACTLY_ONCE)
    }
    var lock: FileLock? = null

    return try {
        // This is a shared lock over the range 0 to Long.MAX_VALUE; the call blocks while another
        // process holds an overlapping exclusive lock.
        lock = channel.lock(0L, Long.MAX_VALUE, true)
        delegate.invoke(this)
    } finally {
        // Errors from release are swallowed so they never replace the delegate's result or
        // exception.
        @Suppress("SwallowedException")
        try {
            lock?.release()
        } catch (t: Throwable) {}
    }
}

/**
 *  Runs [delegate] with an exclusive lock on this stream's underlying channel.
 */
@OptIn(ExperimentalContracts::class)
inline fun FileOutputStream.withExclusiveLock(delegate: (stream: FileOutputStream) -> Unit) {
    contract {
        callsInPlace(delegate, kotlin.contracts.InvocationKind.EXACTLY_ONCE)
    }
    var lock: FileLock? = null

    try {
        // With no arguments, lock() takes an exclusive lock on the whole file and blocks until it
        // is granted.
        lock = channel.lock()
        delegate.invoke(this)
    } finally {
        @Suppress("SwallowedException")
        try {
            lock?.release()
        } catch (t: Throwable) {}
    }
}
