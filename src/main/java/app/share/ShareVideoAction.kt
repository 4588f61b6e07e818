/*
 * Shares the video at a path through the owner's shareAndAnalyze and returns its result, or false
 * when no file exists there.
 */
package app.share

import android.net.Uri
import android.os.Build
import app.lazy.LogUtils
import sharing.ShareType
import com.ixtenix.felis.share.ShareImpl
import kotlinx.coroutines.CoroutineScope
import org.slf4j.MarkerFactory
import java.io.File

class ShareVideoAction(
    private val owner: ShareImpl,
    private val path: String,
) {

    suspend fun invoke(scope: CoroutineScope): Boolean {
        val file = File(path)
        return if (file.exists()) {
            val uri: Uri = if (Build.VERSION.SDK_INT >= 24) {
                owner.toUri(file)!!
            } else {
                // Before API 24, a direct file URI is allowed.
                Uri.fromFile(file)
            }
            owner.shareAndAnalyze(owner.activity, uri, ShareType.VIDEO, null)
        } else {
            // Missing file: nothing is shared
            LogUtils.getLogger()
            MarkerFactory.getMarker("FileManager")
            file.absolutePath
            false
        }
    }
}
