/*
 * Tests three helpers from app.util against Robolectric activity lifecycles. ActivityScopedCache
 * keeps one value per activity until it is destroyed. MainThreadLiveData delivers only values set
 * after an observer joins. awaitResumed and awaitResumedOn suspend until the activity is resumed,
 * or fail once it is destroyed. Each test runs the main looper with ShadowLooper.idleMainLooper
 * before it asserts.
 */
package app.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ActivityLifecycleUtilTest {

    @Test
    fun activityScopedCacheKeepsOneValueUntilTheActivityIsDestroyed() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val cache = ActivityScopedCache<Any>()
        val first = cache.getOrCreate(controller.get()) { Any() }
        assertSame(first, cache.getOrCreate(controller.get()) { Any() })

        controller.pause().stop().destroy()

        // After destroy, the same activity object gets a newly created value.
        assertNotSame(first, cache.getOrCreate(controller.get()) { Any() })
    }

    @Test
    fun mainThreadLiveDataGivesObserversOnlyValuesSetAfterThem() {
        val data = MainThreadLiveData<String>()
        // A value set before any observer is never delivered, so seen ends up without "old".
        data.setValue("old")
        val seen = mutableListOf<String>()
        val observer = Observer<String> { seen += it }
        data.observeForever(observer)
        // postValue only queues the value on the main looper, so it is delivered when the looper
        // is idled.
        data.postValue("new")
        ShadowLooper.idleMainLooper()
        data.removeObserver(observer)
        data.setValue("after removal")

        assertEquals(listOf("new"), seen)
    }

    @Test
    fun awaitResumedWaitsForResumeAndFailsOnDestroy() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        var resumed = false
        // UNDISPATCHED runs the coroutine right away up to its suspension inside awaitResumed. The
        // activity is only created, so resumed stays false.
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            awaitResumed(controller.get())
            resumed = true
        }
        ShadowLooper.idleMainLooper()
        assertEquals(false, resumed)
        controller.start().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(resumed)

        val other = Robolectric.buildActivity(FragmentActivity::class.java).create()
        var failure: Throwable? = null
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) {
            // runCatching keeps the exception that awaitResumedOn throws when the lifecycle
            // reaches DESTROYED.
            failure = runCatching { awaitResumedOn(other.get().lifecycle) }.exceptionOrNull()
        }
        other.destroy()
        ShadowLooper.idleMainLooper()
        assertTrue(failure is LifecycleDestroyedException)
    }
}
