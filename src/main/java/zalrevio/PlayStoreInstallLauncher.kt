/*
 * Opens the Play Store page for the given package, logs the target URL, and passes this app's id
 * as the caller.
 */
package zalrevio

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.lazy.LogUtils
import app.ui.ActivityNavigator
import app.component2.AppComponent
import org.slf4j.MarkerFactory

class PlayStoreInstallLauncher : ActivityNavigator {

    override fun launch(activity: FragmentActivity, packageName: String) {
        val url="https://play.google.com/d?id=$packageName"
        val logger = LogUtils.getLogger()
        logger.debug(MarkerFactory.getMarker("ZalreVio"), "Launching $url")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The intent is restricted to the Play Store package.
            `package` = "com.android.vending"
            data = Uri.parse(url)
            putExtra("overlay", true)
            putExtra("callerId", AppComponent.getInstance().getEnvironmentInfo().appId)
        }
        // The activity starts only when something resolves the intent, so without the store
        // nothing happens and no exception is thrown.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    override fun load(arg: Context) {}
}
