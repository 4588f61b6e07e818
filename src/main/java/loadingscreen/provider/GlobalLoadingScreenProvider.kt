/*
 * Builds a loading screen from an inflated layout, attaches it to a host frame in the activity,
 * and then updates its progress bar and title until it is hidden. show() must run first, because
 * it sets the activity, coroutine scope, binding, host views and disclaimer store provider that
 * every other method reads through lateinit fields. Progress, text and removal updates are
 * launched on the activity's lifecycle scope. A flag computed once from the disclaimer store
 * decides whether the title shows a fixed warning string, and in that mode custom progress text is
 * ignored.
 */
package loadingscreen.provider

import android.content.Context
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.component2.AppComponent
import app.loadingscreen.LoadingScreenDependencies
import app.loadingscreen.LoadingScreenPreferencesProvider
import app.prefs.DisclaimerStore
import app.prefs.PrefsStoreProvider
import com.ixtenix.coloring.R
import com.ixtenix.felis.loadingscreen.LoadingScreen
import com.ixtenix.felis.loadingscreen.core.ui.OutlineTextView
import com.ixtenix.felis.loadingscreen.core.ui.ProgressBarView
import dagger.internal.DoubleCheck
import javax.inject.Provider
import androidx.viewbinding.ViewBindings as ViewFinder
import kotlinx.coroutines.launch
import loadingscreen.LoadingScreenBinding2 as LoadingScreenBinding
import outline.setTextAndColors

class GlobalLoadingScreenProvider : LoadingScreen {

    private lateinit var activity: FragmentActivity
    private lateinit var binding: LoadingScreenBinding
    private lateinit var flsMainView: ViewGroup
    private lateinit var flsLoadingScreenView: FrameLayout
    private lateinit var scope: LifecycleCoroutineScope
    private lateinit var repository: Provider<DisclaimerStore>

    /**
     * This is read lazily on first use, so it needs the repository that show() sets. The result is
     * cached for this instance, and later writes to the store do not change it.
     */
    private val showDisclaimer by lazy {
        !repository.get().getShowIapDisclaimer()
    }

    override fun show(activity: FragmentActivity, containerId: Int, loadingScreenViewId: Int) {
        this.activity = activity
        scope = activity.lifecycleScope
        // The layout is inflated without a parent; its root is attached to the loading screen
        // frame below only after all three children are found.
        val view = LayoutInflater.from(activity).inflate(R.layout.fls_loading_screen, null, false)
        // Id of the child being looked up, reported by name if it is missing
        var missingId = R.id.imgBackground
        val image = ViewFinder.findChildViewById(view, R.id.imgBackground) as ImageView?
        if (image != null) {
            missingId = R.id.outlineTxt
            val title = ViewFinder.findChildViewById(view, R.id.outlineTxt) as OutlineTextView?
            if (title != null) {
                missingId = R.id.progressBar
                val progressBar = ViewFinder.findChildViewById(view, R.id.progressBar) as ProgressBarView?
                if (progressBar != null) {
                    binding = LoadingScreenBinding(view as ConstraintLayout, image, title, progressBar)
                    // Both host views must exist in the activity's layout, or the !! throws.
                    flsMainView = activity.findViewById<ViewGroup>(containerId)!!
                    flsLoadingScreenView = activity.findViewById<FrameLayout>(loadingScreenViewId)!!
                    flsLoadingScreenView.addView(binding.root)
                    val component = AppComponent.getInstance()
                    val dependencies = LoadingScreenDependencies(component)
                    // DoubleCheck memoizes, so each provider builds its value once and every get()
                    // afterwards returns that same instance.
                    val preferences = DoubleCheck.provider(LoadingScreenPreferencesProvider(dependencies))
                    repository = DoubleCheck.provider(PrefsStoreProvider(preferences))
                    return
                }
            }
        }
        // This is reached only when a lookup fails, and missingId holds the first absent child;
        // for example, it holds outlineTxt when the image was found but the title was not.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun hide() {
        // Removal runs later in a coroutine, while the store update below happens right away.
        scope.launch {
            binding.root.visibility = GONE
            // This removes the whole host frame from the container, not only the inflated root.
            flsMainView.removeView(flsLoadingScreenView)
        }
        if (showDisclaimer) {
            repository.get().setShowIapDisclaimer()
        }
    }

    override fun dismiss() {
        with(binding.image) {
            val params = binding.image.layoutParams as ConstraintLayout.LayoutParams
            // The ratio comes from a string resource, and reassigning layoutParams applies the
            // change.
            params.dimensionRatio = activity.getString(R.string.fls_ls_background_ratio)
            layoutParams = params
        }
    }

    override fun load(arg: Context) {}

    override fun setProgress(progress: Float) {
        scope.launch {
            if (showDisclaimer) {
                // The title's visibility marks the warning as already set, so the text is written
                // on the first progress update only; for 0.1 then 0.5, only the 0.1 call sets it.
                if (binding.title.isVisible.not()) {
                    binding.title.isVisible = true
                    val message = binding.title.resources.getString(
                        R.string.fls_loading_screen_iap_warning
                    )
                    binding.title.setTextAndColors(message)
                }
            }

            with(binding.progressBar) {
                visibility = VISIBLE
                setProgress(progress)
            }
        }
    }

    override fun setProgressText(text: String, textColor: Int, outlineColor: Int) {
        // In disclaimer mode the caller's text is dropped, so it cannot overwrite the warning.
        if (showDisclaimer) {
            return
        }
        scope.launch {
            with(binding.title) {
                visibility = VISIBLE
                setTextAndColors(text, textColor, outlineColor)
            }
        }
    }
}
