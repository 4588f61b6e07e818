/*
 * Declares an abstract service locator that hands out app-wide objects (analytics, config,
 * session, serializer, environment info, coroutine scopes and dispatchers) through abstract
 * getters, with a companion object that holds the one implementation callers reach statically.
 */
package app.component2

import analytics3.BaseAnalytics
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session
import app.device.EnvironmentInfo
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

abstract class AppComponent {

    abstract fun getAdConfig(): BaseAnalytics

    abstract fun getConfig(): Config

    abstract fun getApplicationScope(): CoroutineScope

    abstract fun getApplicationDispatcher(): CoroutineDispatcher

    abstract fun getEnvironmentInfo(): EnvironmentInfo

    abstract fun getPreferences(): JsonSerializer

    abstract fun getDefaultScope(): CoroutineScope

    abstract fun getDefaultDispatcher(): CoroutineDispatcher

    abstract fun getIoScope(): CoroutineScope

    abstract fun getMainScope(): CoroutineScope

    abstract fun getMainDispatcher(): CoroutineDispatcher

    abstract fun getSingleThreadDispatcher(): CoroutineDispatcher

    abstract fun getSession(): Session

    companion object {
        /**
         * Both instance and getInstance read this lateinit field, so either throws
         * UninitializedPropertyAccessException until component is assigned; check isInitialized
         * first when startup order is uncertain.
         */
        @JvmStatic
        lateinit var component: AppComponent

        val instance: AppComponent
            @JvmName("instance") get() = component

        @JvmStatic
        fun getInstance(): AppComponent = component

        /** True once [component] has been assigned. */
        val isInitialized: Boolean
            get() = ::component.isInitialized
    }
}
