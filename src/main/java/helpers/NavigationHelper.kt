package helpers

import android.app.Activity
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import com.ixtenix.coloring.R
import com.ixtenix.felis.navigation.Navigation

/**
 * Gives the placeholder that holds [navigation]'s screens the window-insets listener, so the
 * screens shown over the game keep clear of the status bar and display cutout.
 */
object NavigationHelper {
    fun attach(activity: Activity, navigation: Navigation, listener: OnApplyWindowInsetsListener) {
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById<View>(R.id.felisNavigationPlaceholder)!!, listener)
    }
}
