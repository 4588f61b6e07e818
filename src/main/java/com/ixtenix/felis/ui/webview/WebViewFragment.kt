/*
 * Shows a web page from the navigation arguments inside a container that also holds an error view
 * and a loading indicator. onCreate resolves the connectivity observer, compliance checker and
 * display obstructions, and can lock the screen orientation. This step must come before
 * onCreateView, because needsConsent reads the compliance checker. onCreateView builds both
 * layouts, configures the WebView and starts loading. onViewCreated then applies safe-area padding
 * and registers for network events. Back presses first close a custom view, then step back in
 * history, and only then hide the keyboard and return false so navigation can continue.
 * onDestroyView unregisters the network listener and destroys the WebView.
 */
package com.ixtenix.felis.ui.webview

import analytics.CallbackFunction
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.callbacks.MultiFunction0
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.navigation3.requireNavigation
import app.obstructions.DisplayObstructions
import app.obstructions.DisplayObstructionsFactory
import app.util.AppStoreGroups
import app.webview.FullscreenChromeClient
import app.webview.PageLoadClient
import app.webview.RetryClickListener
import app.webview.WebViewFragmentArgs
import com.ixtenix.coloring.R
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import com.ixtenix.felis.navigation.Navigation
import databinding.UiFragmentDataBinding
import display.restoreOrientation
import dagger.internal.Preconditions
import kotlinx.coroutines.launch
import androidx.navigation.NavArgsLazy as ArgsLazy
import androidx.viewbinding.ViewBindings

public open class WebViewFragment() : Fragment(), Navigation.BackHandler {

    /**
     * When true, back presses skip the custom-view and history steps and go straight to the
     * keyboard and orientation cleanup.
     */
    var blockBack: Boolean = false
    private val args: WebViewFragmentArgs by ArgsLazy(WebViewFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    internal lateinit var webChromeClient: FullscreenChromeClient
    internal var binding: UiFragmentDataBinding? = null
    /**
     * Throws if it is read before onCreateView has assigned the binding.
     */
    private val fragmentBinding: UiFragmentDataBinding
        get() = binding!!
    lateinit var webView: WebView
    private lateinit var connectivityObserver: ConnectivityObserver
    private lateinit var compliance: Compliance
    private lateinit var displayObstructions: DisplayObstructions

    class WebViewException(message: String) : Exception(message)

    /**
     * Reloads only while the error view is visible, so a page that loaded successfully is not
     * reloaded when the network returns. It is registered in onViewCreated and removed in
     * onDestroyView.
     */
    private val networkListener = object : ConnectivityObserver.OnNetworkAvailableListener {
        override fun onNetworkAvailable() {
            if (fragmentBinding.errorView.visibility == View.VISIBLE) {
                webView.reload()
            }
        }
    }

    /**
     * Returning true consumes the back press. A shown custom view takes priority over WebView
     * history.
     */
    final override fun onBackPressed(): Boolean {
        if (!blockBack) {
            val callback: WebChromeClient.CustomViewCallback? = webChromeClient.customViewCallback
            if (callback != null) {
                callback.onCustomViewHidden()
                return true
            } else if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        // Runs only when nothing was consumed above, just before the back press is handed on.
        requireActivity().let { activity ->
            activity.currentFocus?.let {
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            activity.restoreOrientation()
        }
        return false
    }

    @SuppressLint("SourceLockedOrientationActivity")
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = AppComponent.getInstance() as AppComponentImpl
        val activity = requireActivity()
        val observer = component.connectivityObserver.get()
        Preconditions.checkNotNullFromComponent(observer)
        connectivityObserver = observer
        val complianceInstance = component.complianceProvider.get()
        Preconditions.checkNotNullFromComponent(complianceInstance)
        compliance = complianceInstance
        val obstructions = DisplayObstructionsFactory.getInstance(activity)
        Preconditions.checkNotNullFromProvides(obstructions)
        displayObstructions = obstructions
        // The orientation requested here stays in effect until restoreOrientation is called on the
        // way out in onBackPressed.
        if (args.lockOrientation) {
            requireActivity().requestedOrientation = args.orientationWhenLock
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The handler is tied to the view lifecycle, so it is dropped together with the view.
        requireNavigation().addBackHandler(viewLifecycleOwner, this)
        val dataView = inflater.inflate(R.layout.ui_fragment_data, container, false)
        val contentContainer = requireChild(dataView, R.id.content_container) as FrameLayout
        val errorView = requireChild(dataView, R.id.error_view) as TextView
        // The exit button is only checked for presence and is not kept.
        requireChild(dataView, R.id.exit_button) as ImageView
        val progressView = requireChild(dataView, R.id.loading_indicator_layout) as ProgressBar
        val dataRoot = dataView as FrameLayout
        binding = UiFragmentDataBinding(dataRoot, contentContainer, errorView, progressView)
        dataRoot.setBackgroundResource(R.color.ui_black)

        val webViewLayout = inflater.inflate(R.layout.fls_ui_webview_layout, container, false)
        val closeButton = requireChild(webViewLayout, R.id.webview_button_close) as ImageView
        val webViewRoot = webViewLayout as FrameLayout
        val webViewItem = requireChild(webViewLayout, R.id.webview_item) as WebView
        webViewRoot.setBackgroundResource(R.color.ui_white)
        // This initially hidden overlay is stacked over the WebView and handed to the chrome
        // client along with the close button.
        val layout = FrameLayout(requireContext()).apply {
            visibility = View.GONE
        }
        webViewRoot.addView(layout)

        val activity = requireActivity()
        // needsConsent() reads compliance here, which onCreate must already have set.
        val chromeClient = FullscreenChromeClient(
            activity, webViewItem, closeButton, layout, needsConsent()
        )
        webChromeClient = chromeClient
        webViewItem.apply {
            setWebChromeClient(chromeClient)
            webViewClient = PageLoadClient(
                activity,
                MultiFunction0(2, this@WebViewFragment)::invoke,
                CallbackFunction(3, this@WebViewFragment)::invoke
            )
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            settings.apply {
                javaScriptEnabled = true
                // Support for multiple windows follows the same consent result that is passed to
                // the chrome client.
                setSupportMultipleWindows(needsConsent())
                mediaPlaybackRequiresUserGesture = false
                // An HTTPS page will not load HTTP subresources.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            isFocusable = true
            // Loading starts here, before the WebView is added to the container.
            loadUrl(args.url)
        }
        webView = webViewItem
        // The top margin equals the close button drawable's intrinsic height. A 48 px icon, for
        // example, pushes the page down 48 px. The cast throws if the parent's layout params are
        // not margin params. Reassigning layoutParams makes the change take effect.
        if (args.addCloseButtonPadding) {
            webViewItem.apply {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(
                    /* left = */ 0,
                    /* top = */ closeButton.drawable.intrinsicHeight,
                    /* right = */ 0,
                    /* bottom = */ 0
                )
                layoutParams = params
            }
        }

        closeButton.setOnClickListener(RetryClickListener(this))
        contentContainer.addView(webViewRoot)
        return dataRoot
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        connectivityObserver.removeListener(networkListener)
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    /**
     * Forwards the fragment's pause to the WebView so the page pauses its extra processing.
     */
    final override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    /**
     * Resumes the WebView together with the fragment.
     */
    final override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Collection is cancelled when the view is destroyed. Each safe-area emission replaces the
        // container's padding on all four sides.
        viewLifecycleOwner.lifecycleScope.launch {
            displayObstructions.safeArea.collect { safeArea ->
                fragmentBinding.contentContainer.setPadding(
                    safeArea.left,
                    safeArea.top,
                    safeArea.right,
                    safeArea.bottom,
                )
            }
        }

        // Listening starts only once the binding exists, because the listener reads the error
        // view.
        connectivityObserver.addListener(networkListener)
    }

    /**
     * Always false for the China general store group. Otherwise it returns whether compliance
     * allows content from the argument's source vendor.
     */
    fun needsConsent(): Boolean =
        !AppStoreGroups.isChinaGeneral(requireContext()) &&
            compliance.complianceChecker.isContentAllowed(args.sourceVendorId).passed

    // Finds a required child view, throwing if it is missing from the layout.
    private fun requireChild(root: View, id: Int): View =
        ViewBindings.findChildViewById<View>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
