package news

import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Missing files return false. Children are all attempted even after a failure, but then the
 * directory itself is kept.
 */
fun deleteRecursive(file: File): Boolean {
    return if (file.exists()) {
        if (!file.isDirectory) {
            file.delete()
        } else {
            var s = true
            for (f in file.listFiles().asSequence()) {
                s = s and deleteRecursive(f)
            }
            s && file.delete()
        }
    } else {
        false
    }
}

/**
 * Always posts, so the runnable runs later even when called on the main thread.
 */
fun runOnMainThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)
}
