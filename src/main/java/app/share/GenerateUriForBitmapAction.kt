package app.share

import android.graphics.Bitmap
import android.net.Uri
import com.ixtenix.felis.share.ShareImpl
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileOutputStream

/**
 * Writes [bitmap] as a JPEG file into the cache directory and returns a URI for it.
 */
class GenerateUriForBitmapAction(
    private val owner: ShareImpl,
    private val bitmap: Bitmap,
) {

    suspend fun invoke(scope: CoroutineScope): Uri? {
        val appLabel = owner.activity.applicationInfo.loadLabel(owner.activity.packageManager)
        // The millisecond timestamp keeps successive shares from overwriting each other's file.
        val file = File(owner.activity.cacheDir, "${appLabel}_${System.currentTimeMillis()}.jpeg")
        // The stream is closed before the URI is built, so the JPEG is fully written.
        FileOutputStream(file).use { fileOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
        }
        return owner.toUri(file)
    }
}
