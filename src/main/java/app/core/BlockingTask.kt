/*
 * Runs a computation at most once while any number of threads wait for its outcome. The state
 * moves from 0 (not started) to 1 (running), then to 2 with a value or 999 with a thrown error.
 * run claims the work with compareAndSet and wakes waiters through notifyAll. get and getOrNull
 * loop on the state; they run the task inline off the main thread, but on the main thread they
 * only wait.
 */
package app.core

import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

internal abstract class BlockingTask<V> : Provider<V>, Runnable {

    private val state: AtomicInteger = AtomicInteger(0)
    @Volatile
    private var result: Any? = null


  override fun getOrNull(): V? {
        while (true) {
            when (state.get()) {
                0 -> {
                    // On the main thread the task is never started here, and the call blocks until
                    // another thread runs it.
                    if (isMainThread()) {
                        awaitState()
                    } else {
                        // If another thread wins the claim, run does nothing, and the next pass
                        // sees state 1 and waits.
                        run()
                    }
                }
                1 -> {
                    awaitState()
                }
                2 -> {
                    @Suppress("UNCHECKED_CAST")
                    return result as V
                }

                // A failed task yields null here, while get rethrows the stored error.
                999 -> {
                    return null
                }
            }
        }
    }

  override fun get(): V {
        while (true) {
            when (state.get()) {
                0 -> {
                    if (isMainThread()) {
                        awaitState()
                    } else {
                        run()
                    }
                }
                1 -> {
                    awaitState()
                }
                2 -> {
                    @Suppress("UNCHECKED_CAST")
                    return result as V
                }

                999 -> {
                    throw result as Throwable
                }
            }
        }
    }

    /** Blocks until the task has finished, successfully or not. */
    fun awaitState() {
        synchronized(this) {
            // Keeps waiting while the state is 0 or 1, which also covers spurious wakeups.
            while (!this.state.get().let { it != 0 && it != 1 }) {
                (this as java.lang.Object).wait()
            }
        }
    }

    override fun run() {
        if (state.compareAndSet(0, 1)) {
            try {
                result = compute()
                state.set(2)
            } catch (e: Throwable) {
                result = e
                state.set(999)
            } finally {
                // Notifying in finally wakes waiters after failure as well as success.
                synchronized(this) {
                    (this as java.lang.Object).notifyAll()
                }
            }
        }
    }

    abstract fun compute(): V

    companion object {

        var mainThread: Thread? = null
            get() {
                // The main thread is read from the main Looper once and then cached.
                if (field == null) {
                    field = Looper.getMainLooper().thread
                }

                return field;
            }

        @JvmStatic
        fun isMainThread(): Boolean {
            return java.lang.Thread.currentThread() === mainThread
        }
    }
}
