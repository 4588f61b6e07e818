/*
 * Checks two features wired through the app component. One is a backup data-changed request on
 * each move to the foreground. The other is the country override set through the binding that
 * AccountProvider builds for an activity. setUp builds a fresh AppComponentImpl and stores it in
 * both static holders, because the sandbox keeps statics from earlier tests.
 */
package features

import android.app.Application
import android.app.backup.BackupManager
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.account.AccountProvider
import app.account.FelisCountryManagerBinding
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di3.ActivityLifecycleScopeProvider
import app.module.AppModule
import backup.BackupSyncService
import dagger.internal.InstanceFactory
import felis.component.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.background
import start.foreground

@RunWith(RobolectricTestRunner::class)
class BackupSyncAndAccountTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var component: AppComponentImpl

    @Before
    fun setUp() {
        // Statics outlive a test in the sandbox: the component starts as FelisInitProvider makes it.
        component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
    }

    @Test
    fun backupIsRequestedEachTimeTheAppComesToTheForeground() {
        // the start step that loads the ContextProvider service
        assertTrue(component.resourceLoader.get() is BackupSyncService)
        // The BackupManager shadow counts dataChanged calls, and none has been made before the
        // first foreground.
        val backup = shadowOf(BackupManager(app))
        assertFalse(backup.isDataChanged)

        val user = foreground()
        // foreground() gives one request. background() followed by start and resume gives a
        // second, so there is one request per return to the foreground.
        assertEquals(1, backup.dataChangedCount)
        user.background()
        user.start().resume()
        assertEquals(2, backup.dataChangedCount)
    }

    @Test
    fun countryBindingBuiltByTheAccountProviderSetsAndReadsTheOverride() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // as MainActivityComponent builds it, over the activity's lifecycle scope
        val binding = AccountProvider(ActivityLifecycleScopeProvider(InstanceFactory.create(activity))).get()
            as FelisCountryManagerBinding

        // stored asynchronously: the call returns before the value is
        binding.setUserCountryCodeOverride("SI")
        // Polls for up to 5 seconds, idling the main looper every 10 ms so the asynchronous store
        // can finish. The assertion after the loop reports the last value read.
        val end = System.currentTimeMillis() + 5000
        while (binding.getUserCountryCodeOverride() != "SI" && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals("SI", binding.getUserCountryCodeOverride())
    }
}
