package app.analytics2

import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.consent.startCompliance
import app.module.AppModule
import app.module.ComplianceProvider
import app.config3.PendingRefreshReason
import appservices.ExternalAnalyticsTracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.ixtenix.felis.core.config.Config
import dagger.internal.InstanceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.ServiceLoader

@RunWith(RobolectricTestRunner::class)
class FirebaseTrackerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val refreshes = mutableListOf<Any?>()

    /** AppComponentImpl is not in the build yet; the tracker reads scopes and config from the component. */
    private inner class Component : AppComponent() {
        private val config = java.lang.reflect.Proxy.newProxyInstance(Config::class.java.classLoader, arrayOf(Config::class.java)) { _, m, args ->
            if (m.name == "refresh") refreshes.add(args?.get(0)) else throw UnsupportedOperationException(m.name); null
        } as Config
        override fun getConfig() = config
        override fun getIoScope() = CoroutineScope(Dispatchers.Unconfined)
        override fun getApplicationDispatcher() = Dispatchers.Unconfined
        override fun getEnvironmentInfo() = throw UnsupportedOperationException()
        override fun getAdConfig() = throw UnsupportedOperationException()
        override fun getApplicationScope() = throw UnsupportedOperationException()
        override fun getPreferences() = throw UnsupportedOperationException()
        override fun getDefaultScope() = throw UnsupportedOperationException()
        override fun getDefaultDispatcher() = throw UnsupportedOperationException()
        override fun getMainScope() = throw UnsupportedOperationException()
        override fun getMainDispatcher() = throw UnsupportedOperationException()
        override fun getSingleThreadDispatcher() = throw UnsupportedOperationException()
        override fun getSession() = throw UnsupportedOperationException()
    }

    @Test
    fun loadedTrackerInitsUnderComplianceSetsConsentAndRefreshesConfigOnNewInstanceId() {
        // Compliance started over the app component as the program's start does it before the trackers load.
        AppComponent.component = AppComponentImpl(AppModule(), context, context as Application)
        startCompliance(context, ComplianceProvider(InstanceFactory.create(context) as InstanceFactory<Context>).get())
        AppComponent.component = Component()
        // As app.module.ServiceListProvider finds and loads the trackers.
        val tracker = ServiceLoader.load(ExternalAnalyticsTracker::class.java).single { it is FirebaseExternalEventTracker }
        tracker.load(context)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(tracker is FirebaseExternalEventTracker && tracker.isInitialized)
        val firebase = FirebaseAnalytics.getInstance(context)
        assertEquals(ConsentStatus.GRANTED, firebase.consent[ConsentType.AD_PERSONALIZATION])
        val id = firebase.appInstanceId.result
        assertEquals(id, tracker.customId)
        assertEquals(listOf<Any?>(PendingRefreshReason.FirebaseIdChanged), refreshes)

        // Same id again: no refresh.
        tracker.scope.launch { tracker.updateTrackingSdk() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, refreshes.size)

        tracker.logEvent(AnalyticsEvent.MapEvent(AnalyticsEventType.GAME, "level_up", mapOf("level" to 3)))
        tracker.logEvent(AnalyticsEvent.MapEvent(AnalyticsEventType.CN_PRIVACY_PASSED, "ignored", null))
        assertEquals(listOf("level_up"), firebase.loggedEvents.map { it.first })
        assertEquals(3, firebase.loggedEvents[0].second!!.getInt("level"))
    }
}
