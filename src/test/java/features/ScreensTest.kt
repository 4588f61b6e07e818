/*
 * Checks ConfirmationDialogFragment as shown through an AppCompatActivity's navigation.
 * navigation() installs a fresh component, obtains the navigation with requireNavigation inside a
 * content container, and records each activity result as its request code and result code. The
 * tests read the shown dialog from the NavHostFragment's child fragments. They check its texts,
 * which buttons show, the codes reported for positive and negative answers, and that back closes
 * it only when it is cancelable.
 */
package features

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.navigation.Destination
import app.navigation3.requireNavigation
import com.ixtenix.coloring.R
import com.ixtenix.felis.navigation.Navigation
import com.ixtenix.felis.ui.dialog.ConfirmationDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The result listener in navigation() fills this with one "requestCode resultCode" entry per
     * answer, in order.
     */
    private val results = mutableListOf<String>()

    /** The activity's navigation as NavigationProvider builds it, in a container, with a result listener. */
    private fun navigation(): Pair<AppCompatActivity, Navigation> {
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme must be set before setup() runs onCreate, because an AppCompatActivity
        // requires an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        val navigation = activity.requireNavigation()
        navigation.setContainer(FrameLayout(activity).also { activity.setContentView(it) })
        navigation.addResultListener(activity, object : Navigation.ResultHandler {
            override fun onActivityResult(requestCode: Int, resultCode: Int, output: Bundle?): Boolean {
                results += "$requestCode $resultCode"; return true
            }
        })
        ShadowLooper.idleMainLooper()
        return activity to navigation
    }

    private fun shownDialog(activity: AppCompatActivity): DialogFragment {
        // Fragment transactions complete asynchronously, so the main looper is idled before
        // searching for the dialog.
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // single() fails unless exactly one confirmation dialog is attached, so each earlier
        // dialog must have been removed by then.
        return host.childFragmentManager.fragments.filterIsInstance<ConfirmationDialogFragment>().single()
    }

    @Test
    fun confirmationDialogShowsItsTextAndAnswersOneForPositiveAndTwoForNegative() {
        val (activity, navigation) = navigation()
        navigation.navigate(Destination.ConfirmationDialog("Title", "Message", "Yes", "No", cancelable = false), 7)
        val dialog = shownDialog(activity)
        val view = dialog.dialog!!.window!!.decorView
        assertEquals("Title", view.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("Message", view.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        assertTrue(!dialog.isCancelable)
        view.findViewById<View>(R.id.btn_positive)!!.performClick()
        ShadowLooper.idleMainLooper()

        navigation.navigate(Destination.ConfirmationDialog("Title", "Message", negativeButton = "No"), 8)
        val second = shownDialog(activity).dialog!!.window!!.decorView
        // without a positive label only the negative button shows
        assertEquals(View.GONE, second.findViewById<View>(R.id.btn_positive)!!.visibility)
        second.findViewById<View>(R.id.btn_negative)!!.performClick()
        ShadowLooper.idleMainLooper()

        // Request 7, answered with the positive button, gives result code 1. Request 8, answered
        // with the negative button, gives 2.
        assertEquals(listOf("7 1", "8 2"), results)
    }

    @Test
    fun confirmationDialogClosesOnBackOnlyWhenCancelable() {
        val (activity, navigation) = navigation()
        navigation.navigate(Destination.ConfirmationDialog("Title", "Message", cancelable = true), 9)
        // Calling onBackPressed on the dialog acts like the back key while the dialog is shown.
        shownDialog(activity).dialog!!.onBackPressed()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // A cancelable dialog is removed from the fragment manager entirely, not just hidden.
        assertTrue(host.childFragmentManager.fragments.none { it is ConfirmationDialogFragment })

        navigation.navigate(Destination.ConfirmationDialog("Title", "Message", cancelable = false), 10)
        val kept = shownDialog(activity)
        kept.dialog!!.onBackPressed()
        ShadowLooper.idleMainLooper()
        // A non-cancelable dialog ignores the back press and keeps showing.
        assertTrue(kept.dialog!!.isShowing)
    }
}
