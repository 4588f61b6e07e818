/*
 * Wraps another ThreadFactory and renames every thread it creates using a prefix pattern and a
 * counter kept per factory.
 */
package app.util

import java.util.Locale
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

class NamedThreadFactory(
    name: String,
    private val backingThreadFactory: ThreadFactory
) : ThreadFactory {

    private val namePattern = "felis-$name-%d"
    private val threadCount = AtomicLong()

    override fun newThread(r: Runnable?): Thread {
        val thread = backingThreadFactory.newThread(r)
        // The counter starts at 0 and is atomic, so with name "io" threads become felis-io-0,
        // felis-io-1 and so on, even under concurrent creation.
        thread.name = String.format(
            Locale.ROOT,
            namePattern,
            threadCount.getAndIncrement()
        )
        return thread
    }

}
