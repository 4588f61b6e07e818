/*
 * Connects the engine's file requests to gallery saving and system sharing. Gallery saves and
 * video shares run as coroutines in the given scope, and their outcomes go back to the engine as
 * NativeInterface messages. Image, screenshot and text sharing call Share directly and send
 * nothing back. Most actions also record a tagged breadcrumb for error reporting.
 */
package app.filemanager

import app.context.ContextProvider
import app.engine.EngineMessenger
import app.lazy.LogUtils
import com.ixtenix.engine.filemanager.FileManagerBinding
import com.ixtenix.felis.share.Share
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.slf4j.MarkerFactory
import reporting.ErrorReporter

internal class FileManagerBindingImpl(
    private val fileManager: ContextProvider?,
    private val share: Share,
    private val engineMessenger: EngineMessenger,
    private val scope: CoroutineScope
) : FileManagerBinding {

    override fun saveFileToGallery(path: String, type: String) {
        // The missing-provider check throws IllegalStateException on the caller's thread, before
        // any coroutine is launched.
        val manager = fileManager
            ?: error("FileManager is not available. Ensure the optional module is included.")
        scope.launch {
            val success = manager.saveToGallery(path, type)
            LogUtils.getLogger().trace(MarkerFactory.getMarker("FileManager"), "_OnSaveFileResult - success: $success")
            // The Boolean result is sent as the string "true" or "false", so the engine side must
            // parse that text.
            engineMessenger.sendMessage(
                objectName = "NativeInterface",
                methodName = "_OnSaveFileResult",
                data = success.toString()
            )
        }
    }

    override fun shareFile(path: String, type: String) {
        // Only the three listed type strings are handled; any other value matches no branch and is
        // silently ignored.
        when (type) {
            "video" -> {
                ErrorReporter.recordTaggedBreadcrumb("FileManager", "shareVideo videoPath: $path")
                scope.launch {
                    val success = share.shareVideo(path)
                    // Only a failed share is reported, with empty data; a successful video share
                    // sends no message at all.
                    if (!success) {
                        LogUtils.getLogger().warn(MarkerFactory.getMarker("FileManager"), "_OnShareFileError - videoPath: $path")
                        engineMessenger.sendMessage(
                            objectName = "NativeInterface",
                            methodName = "_OnShareFileError",
                            data = ""
                        )
                    }
                }
            }

            "image" -> {
                ErrorReporter.recordTaggedBreadcrumb("FileManager", "shareAssetsImage assetPath: $path")
                // Unlike video, image and screenshot sharing run synchronously on the calling
                // thread and report no result to the engine.
                share.shareAssetsImage(path)
            }

            "screenshot" -> {
                ErrorReporter.recordTaggedBreadcrumb("FileManager", "shareAssetsImage")
                share.shareScreenshot()
            }
        }
    }

    override fun shareText(title: String?, body: String) {
        ErrorReporter.recordTaggedBreadcrumb("FileManager", "shareText title: $title, body: $body")
        share.shareText(title, body)
    }
}
