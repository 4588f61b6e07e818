package app.share

import android.app.Activity
import android.net.Uri
import com.ixtenix.felis.share.ShareImpl
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileOutputStream

/**
 * Copies the asset at [assetPath] into the cache directory and returns a URI for the copy.
 */
class GetAssetUriAction(
    private val owner: ShareImpl,
    private val activity: Activity,
    private val assetPath: String,
) {

    suspend fun invoke(scope: CoroutineScope): Uri? {
        // openFd works only on assets stored uncompressed.
        val createInputStream = activity.assets.openFd(assetPath).createInputStream()
        // Slashes are flattened so "img/a.png" becomes "img_a.png" directly in the cache
        // directory; repeated copies overwrite.
        val file = File(activity.cacheDir, assetPath.replace("/", "_"))
        createInputStream.use { input ->
            FileOutputStream(file).use { fileOutputStream ->
                input.copyTo(fileOutputStream)
            }
        }
        return owner.toUri(file)
    }
}
