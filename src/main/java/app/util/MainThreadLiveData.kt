/*
 * A MutableLiveData that wraps each observer, so each one receives only values set after it
 * subscribed rather than the current value replayed on registration. Posted values reach the main
 * looper through the Handler and are then set like direct ones.
 */
package app.util

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData

class MainThreadLiveData<T : Any?>(
    private val handler: Handler = Handler(Looper.getMainLooper()),
) : MutableLiveData<T>() {

    private class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        /**
         * Values reach the wrapped observer only while pending, which only setValue sets, so a wrapper
         * added after the last setValue forwards nothing until the next.
         */
        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }

    /**
     * Holds every live wrapper so that setValue can arm them; only the main thread touches it.
     */
    private val observers = mutableListOf<ObserverWrapper<T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer).also { observers.add(it) }
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer).also { observers.add(it) }
        super.observeForever(wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        if (observer is ObserverWrapper<*>) {
            observers.remove(observer)
            super.removeObserver(observer)
        } else {
            // Callers usually pass the unwrapped observer, so only the first matching wrapper
            // goes; an observer added twice needs two removals.
            observers.firstOrNull{ it.observer == observer }?.let {
                observers.remove(it)
                super.removeObserver(it)
            }
        }
    }

    @MainThread
    override fun setValue(value: T) {
        // Arming happens before super.setValue, so the dispatch that follows delivers the value to
        // each wrapper once.
        observers.forEach{ it.pending = true }
        super.setValue(value)
    }

    override fun postValue(value: T) {
        // Each call posts its own message, so every posted value is set in order instead of only
        // the latest one.
        handler.post { setValue(value) }
    }

}
