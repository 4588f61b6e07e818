/*
 * Global access point to app services: component must be assigned at startup, and every property
 * then delegates to it on each read instead of caching.
 */
package felis.component

import analytics3.BaseAnalytics
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.device.EnvironmentInfo
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session

object ServiceLocator {

    /**
     * Reading any property before this is set throws UninitializedPropertyAccessException.
     */
    lateinit var component: AppComponent

    /**
     * This getter and networkComponent cast component to AppComponentImpl and call the provider's
     * get() on every read.
     */
    @JvmStatic
    fun getCompliance(): Compliance = (component as AppComponentImpl).complianceProvider.get()

    @JvmStatic
    val config: Config
        get() = component.getConfig()

    @JvmStatic
    val analytics: BaseAnalytics
        get() = component.getAdConfig()

    @JvmStatic
    val environmentInfo: EnvironmentInfo
        get() = component.getEnvironmentInfo()

    @JvmStatic
    val networkComponent: NetworkComponent
        get() = (component as AppComponentImpl).bannerProvider.get()

    @JvmStatic
    val session: Session
        get() = component.getSession()
}
