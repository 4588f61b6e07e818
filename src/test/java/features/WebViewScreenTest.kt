/*
 * Checks the web view screen through the navigation layer on a bare AppCompatActivity instead of
 * MainActivity. It fakes a validated Wi-Fi network, builds the app component and creates both init
 * providers by hand, then navigates to a WebView2 destination with a landscape lock. The one test
 * walks the screen's life in order: orientation locked, safe-area padding on the content
 * container, the error view after a failed load, one reload once the connectivity callback reports
 * a network, and the orientation released on back. Between steps, the idle helper pumps the main
 * looper, with short real sleeps so that work finished off the main thread can post its results.
 */
package features

import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.navigation.Destination
import app.navigation3.requireNavigation
import app.obstructions.DisplayObstructionsFactory
import com.ixtenix.coloring.R
import com.ixtenix.felis.ui.webview.WebViewFragment
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.NetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Three rounds of a 50 ms real sleep followed by draining the main looper, so work posted from
     * other threads runs, and so does anything that work posts back in turn.
     */
    private fun idle() { repeat(3) { Thread.sleep(50); ShadowLooper.idleMainLooper() } }

    @Test
    fun webViewLocksOrientationPadsTheSafeAreaAndReloadsAfterAnErrorOnceTheNetworkIsBack() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The capabilities mark internet, validated and Wi-Fi, and they are attached to the active
        // network, so the screen sees a usable connection from the start.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        // the program's start (compliance among it), then androidx.startup's provider brings up the
        // process lifecycle, which the activity moves
        Robolectric.buildContentProvider(com.ixtenix.felis.core.FelisInitProvider::class.java).create()
        Robolectric.buildContentProvider(androidx.startup.InitializationProvider::class.java).create()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme has to be set before setup, because AppCompat views throw when the activity's
        // theme is not an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        val navigation = activity.requireNavigation()
        // A new FrameLayout becomes the activity's content and is given to the navigation as the
        // container it places its host in.
        navigation.setContainer(FrameLayout(activity).also { activity.setContentView(it) })
        idle()

        val url = "https://pages.test/help"
        // orientationWhenLock asks for sensor landscape while the page is shown, which the
        // activity's requested orientation reflects below.
        navigation.navigate(Destination.WebView2(url, "Vendor", orientationWhenLock = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE))
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.felis_navigation_host_fragment) as NavHostFragment
        // single() fails the test if navigating produced no web view fragment or more than one.
        val fragment = host.childFragmentManager.fragments.filterIsInstance<WebViewFragment>().single()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        val webView = fragment.webView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val content = fragment.requireView().findViewById<View>(R.id.content_container)!!
        // The content container's padding must equal the safe area this activity's obstructions
        // report, compared side by side in left, top, right, bottom order.
        val safeArea = DisplayObstructionsFactory.getInstance(activity).safeArea.value
        assertEquals(listOf(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom),
            listOf(content.paddingLeft, content.paddingTop, content.paddingRight, content.paddingBottom))

        // the page fails to load: the error shows instead of the page
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, url, null)
        // WebResourceRequest is an interface, so a dynamic proxy answers getUrl with the page's
        // URI and returns null from every other method.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            if (m.name == "getUrl") Uri.parse(url) else null } as WebResourceRequest
        // The error is built as a host-lookup failure described as "offline".
        client.onReceivedError(webView, request, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        val errorView = fragment.requireView().findViewById<View>(R.id.error_view)!!
        // The error view is visible while the web view is INVISIBLE, which hides the page without
        // removing it from the layout.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(errorView.visibility, webView.visibility))

        // the network comes back: the page is loaded again
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
        idle()
        // One reload shows that the screen reloads the failed page itself, without a new load
        // call.
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // back leaves the page and gives the activity its own orientation again
        fragment.onBackPressed()
        // On back, the lock is lifted and the activity returns to UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }
}
