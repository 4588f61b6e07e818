/*
 * Exercises the local reminder path from end to end. setNotifications stores each reminder in the
 * FelisCore preferences as notification_<index> with a running count, and schedules alarms only
 * for future fire times. LocalNotificationReceiver shows a stored reminder by its index, and
 * clearNotifications removes the alarms, the entries and the count. Other tests cover overlapping
 * setNotifications calls, suppression in the foreground, and rescheduling by FelisRebootReceiver
 * only on boot. The receivers work off the main thread, so results are polled with awaitUntil.
 */
package features

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di3.GameFlowProvider
import app.module.AppModule
import app.notifications.local.LocalNotifications
import com.ixtenix.felis.core.FelisRebootReceiver
import com.ixtenix.felis.core.notifications.local.LocalNotificationReceiver
import felis.component.ServiceLocator
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocalNotificationsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE)
    /**
     * This is a getter, so each read returns the alarms scheduled at that moment rather than a
     * snapshot taken at construction.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        // Statics outlive a test in the sandbox: the component starts as FelisInitProvider makes it.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        // ServiceLocator is pointed at the same component, so lookups through either static see
        // one instance.
        ServiceLocator.component = AppComponent.component
        // the start reads the preferences on the main thread before any receiver runs
        (AppComponent.component as AppComponentImpl).deferredCore.get()
    }

    /** Waits for work the receivers start on the app's single-thread dispatcher. */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Each pass idles the main looper so posted main-thread work can run. After 5000 ms the
        // loop gives up, and the assertion below then fails with the condition still false.
        while (!condition() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertTrue(condition())
    }

    private fun notifications(): LocalNotifications = GameFlowProvider.InstanceHolder.companion.get() as LocalNotifications

    @Test
    fun remindersAreStoredScheduledShownInTheBackgroundAndCleared() {
        // This is one minute ahead, so the first reminder lies in the future; the second
        // reminder's fireTime of 1 is long past.
        val at = System.currentTimeMillis() + 60_000
        runBlocking {
            notifications().setNotifications(
                """[{"id":"a1","text":"Come back","fireTime":$at,"playSound":false},
                   {"id":"a2","text":"Past","fireTime":1,"playSound":false}]"""
            )
        }
        // Both reminders are stored, including the past one, and the first gets internalId 0, the
        // index that the receiver's "id" extra names below.
        assertEquals(2, prefs.getInt("notification.count", 0))
        assertTrue(prefs.getString("notification_0", null)!!.contains("\"internalId\":0"))
        // only the future one gets an alarm
        assertEquals(listOf(at), alarms.map { it.triggerAtTime })

        // the alarm fires while the app is in the background: the stored reminder is shown
        LocalNotificationReceiver().onReceive(app, Intent().putExtra("id", 0))
        // The receiver returns before the notification is posted, so the test waits for it.
        awaitUntil { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.getNotification(1232)
        assertEquals("Come back", shown.extras.getString("android.text"))
        assertEquals("Coloring", shown.extras.getString("android.title"))

        runBlocking { notifications().clearNotifications() }
        assertTrue(alarms.isEmpty())
        assertNull(prefs.getString("notification_0", null))
        assertEquals(0, prefs.getInt("notification.count", -1))
    }

    @Test
    fun twoReminderListsSetAtOnceGetIdsOfTheirOwn() {
        val at = System.currentTimeMillis() + 60_000
        val notifications = notifications()
        runBlocking {
            // UNDISPATCHED runs both calls on this thread up to their first suspension, so they
            // overlap. Each must still get its own index, giving a count of 2 and two alarms
            // rather than one overwriting the other.
            listOf("x", "y").map { launch(start = CoroutineStart.UNDISPATCHED) { notifications.setNotifications("""[{"id":"$it","fireTime":$at,"playSound":false}]""") } }.joinAll()
        }
        assertEquals(2, prefs.getInt("notification.count", 0))
        assertEquals(2, alarms.size)
    }

    @Test
    fun aReminderDueWhileTheAppIsInTheForegroundIsNotShown() {
        prefs.edit().putString("notification_0", """{"id":"c","text":"Hi","playSound":false}""").commit()
        start.foreground()
        LocalNotificationReceiver().onReceive(app, Intent().putExtra("id", 0))
        // No event signals that nothing happened, so a fixed pause gives the receiver's background
        // work time to finish before the check.
        Thread.sleep(300)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun rebootReschedulesStoredRemindersAndOtherBroadcastsDoNothing() {
        val at = System.currentTimeMillis() + 60_000
        // The count says 2, but the second entry is malformed, so rescheduling must skip it and
        // still schedule the valid first one.
        prefs.edit().putInt("notification.count", 2)
            .putString("notification_0", """{"id":"b","fireTime":$at,"playSound":true,"internalId":0}""")
            .putString("notification_1", "not json").commit()

        // Any action other than boot completed is ignored, so no alarm may appear.
        FelisRebootReceiver().onReceive(app, Intent(Intent.ACTION_LOCALE_CHANGED))
        Thread.sleep(100)
        assertTrue(alarms.isEmpty())

        FelisRebootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitUntil { alarms.isNotEmpty() }
        assertEquals(listOf(at), alarms.map { it.triggerAtTime })
    }
}
