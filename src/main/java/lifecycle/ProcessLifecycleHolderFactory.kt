package lifecycle

import android.app.Application
import ti.c_2
import ti.d_2

class ProcessLifecycleHolderFactory(
    val applicationProvider: d_2
) : c_2<Any> {

    /**
     * Returns a new holder per call; a non-Application provider throws ClassCastException first.
     */
    override fun get(): Any {
        // The provided instance must be the Application, although the holder does not use it
        applicationProvider.a as Application
        return ProcessLifecycleHolder()
    }
}
