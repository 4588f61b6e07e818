package app.util

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.j0_2

class MainThreadLiveData<T : Any?>(
    private val handler: Handler = Handler(Looper.getMainLooper()),
) : j0_2<T>() {

    private class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        /**
         * Values reach the wrapped observer only while pending, which only j sets, so a wrapper
         * added after the last j forwards nothing until the next.
         */
        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }

    private val observers = mutableListOf<ObserverWrapper<T>>()

    @MainThread
    override fun d(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer).also { observers.add(it) }
        super.d(owner, wrapper)
    }

    @MainThread
    override fun e(observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer).also { observers.add(it) }
        super.e(wrapper)
    }

    @MainThread
    override fun i(observer: Observer<in T>) {
        if (observer is ObserverWrapper<*>) {
            observers.remove(observer)
            super.i(observer)
        } else {
            // Finds the wrapper by its wrapped observer; if one observer was added twice, each
            // call removes one wrapper.
            observers.firstOrNull{ it.observer == observer }?.let {
                observers.remove(it)
                super.i(it)
            }
        }
    }

    @MainThread
    override fun j(value: T) {
        observers.forEach{ it.pending = true }
        super.j(value)
    }

    override fun h(value: T) {
        handler.post { j(value) }
    }

}
