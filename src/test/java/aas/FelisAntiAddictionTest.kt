/*
 * Checks that the FelisAntiAddiction facade gives null, false or no effect for every call when no
 * service is registered. It also checks that its dialog and age-gate calls leave the activity
 * running.
 */
package aas

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FelisAntiAddictionTest {

    @Test
    fun withNoRegisteredServiceTheFacadeAnswersNullOrFalseAndShowsNothing() {
        // setup() drives the activity to resumed, so the activity-facing calls below get a live
        // host.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Every later assertion rests on this: with no service, each facade call takes its empty
        // branch.
        assertNull(FelisAntiAddiction.service)
        assertNull(FelisAntiAddiction.observeResults())
        assertNull(FelisAntiAddiction.observeEnabled())
        assertNull(FelisAntiAddiction.checkLimit(LimitRequest()))
        // The suspend calls run under runBlocking; each must return false or null, or just return
        // in the case of verifyAge, rather than throw.
        runBlocking {
            assertFalse(FelisAntiAddiction.isItemPriceExceedingLimit(9.99))
            assertFalse(FelisAntiAddiction.hasReachedMonthlyLimit(9.99))
            assertFalse(FelisAntiAddiction.isAdultAgeGroup())
            assertNull(FelisAntiAddiction.getAntiAddictionUserData())
            FelisAntiAddiction.verifyAge(activity)
        }
        FelisAntiAddiction.showDialog(activity, 1)
        FelisAntiAddiction.showAgeGate(activity)
        // The activity not finishing shows that showDialog and showAgeGate did nothing to it.
        assertFalse(activity.isFinishing)
    }
}
