package lifecycle

import android.app.Application
import dagger.internal.Factory
import dagger.internal.InstanceFactory

class ProcessLifecycleHolderFactory(
    val applicationProvider: InstanceFactory<*>
) : Factory<Any> {

    /**
     * Returns a new holder per call; a non-Application provider throws ClassCastException first.
     */
    override fun get(): Any {
        // The provided instance must be the Application, although the holder does not use it
        applicationProvider.get() as Application
        return ProcessLifecycleHolder()
    }
}
