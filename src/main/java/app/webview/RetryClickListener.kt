/*
 * Handles a retry click by setting the fragment's blockBack flag and then navigating up.
 */
package app.webview

import android.view.View
import app.navigation3.requireNavigation
import com.ixtenix.felis.ui.webview.WebViewFragment

class RetryClickListener(private val fragment: WebViewFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.blockBack = true
        fragment.requireNavigation().navigateUp()
    }
}
