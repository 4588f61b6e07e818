/*
 * Shares asset images, bitmaps, screenshots, text and video from a fragment activity through an
 * ACTION_SEND chooser. URIs are resolved on the default dispatcher by action objects, and the
 * results feed into shareAndAnalyze, which starts the chooser. The non-suspending methods launch
 * in the injected scope on the main dispatcher. The bitmap and screenshot paths log and report
 * failures instead of throwing them. A screenshot is captured, processed, then passed to
 * shareBitmapImage, which starts a second coroutine.
 */
package com.ixtenix.felis.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.Toast
import analytics4.AnalyticsEvent
import analytics3.BaseAnalytics
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.lazy.LogUtils
import com.ixtenix.coloring.R
import felis.component.ServiceLocator
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.background.SurfaceViewCapturer
import org.slf4j.MarkerFactory
import reporting.ErrorReporter
import sharing.ShareHelper as ScreenshotProcessor
import app.share.GenerateUriForBitmapAction
import app.share.GetAssetUriAction
import app.share.ShareVideoAction
import sharing.ShareType

class ShareImpl(
    val activity: FragmentActivity,
    private val scope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
    private val analytics: BaseAnalytics,
    private val screenshotProcessor: ScreenshotProcessor
    ) : Share {

    /**
     * Analytics group id and popup event id used by every logged share event.
     */
    companion object {
        const val sharingPopupShowEvent = "popup-shown"
        const val sharingCategory = "sharing"
    }

    override fun shareAssetsImage(fullAssetPath: String) {
        // An empty path throws IllegalArgumentException synchronously, before any coroutine is
        // launched.
        require(fullAssetPath.isNotEmpty()) {"Share image path should not be empty"}

        scope.launch(mainDispatcher) {
            val uri = getAssetUri(activity, fullAssetPath)
            // The image event is logged before the chooser starts, so it is recorded even when
            // shareAndAnalyze returns false; that result is ignored here.
            analytics.logEvent(AnalyticsEvent(sharingCategory, "image"))
            shareAndAnalyze(activity, uri, ShareType.IMAGE, null)
        }
    }

    override fun shareScreenshot() {
        scope.launch(mainDispatcher) {
            // Below Android N (API 24) only a toast is shown and nothing is shared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Toast.makeText(activity, activity.getString(R.string.fls_share_not_support), Toast.LENGTH_LONG).show()
                return@launch
            }
            // Failures from both capture and processing land in onFailure, where they are logged
            // and reported; nothing is shared in that case.
            runCatching {
                val capturer = SurfaceViewCapturer(
                    environmentInfo = ServiceLocator.environmentInfo,
                    mainDispatcher = mainDispatcher,
                    defaultDispatcher = defaultDispatcher
                )
                val screenshot = withContext(mainDispatcher) {
                    capturer.takeScreenshot(activity)
                }
                // Processing switches to the processor's own dispatcher, while capture stays on
                // the main dispatcher.
                withContext(screenshotProcessor.dispatcher) {
                    screenshotProcessor.processPreviewImage(screenshot)
                }
            }.onSuccess {
                analytics.logEvent(AnalyticsEvent(sharingCategory, "screenshot"))
                shareBitmapImage(it, null)
            }.onFailure { error ->
                LogUtils.getLogger().error(MarkerFactory.getMarker("FileManager"), error.toString())
                ErrorReporter.recordException(error)
            }
        }
    }

    private suspend fun getAssetUri(activity: Activity, fullAssetPath: String): Uri {
        return withContext(defaultDispatcher) {
            // A null URI from the action throws NullPointerException here.
            GetAssetUriAction(this@ShareImpl, activity, fullAssetPath).invoke(this)!!
        }
    }

    private suspend fun generateUriForBitmap(image: Bitmap): Uri {
        return withContext(defaultDispatcher) {
            GenerateUriForBitmapAction(this@ShareImpl, image).invoke(this)!!
        }
    }

    // Content URI served by the library's own file provider authority
    fun toUri(file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".o7share.fileprovider", file)

    override fun shareBitmapImage(image: Bitmap, title: String?) {
        scope.launch(mainDispatcher) {
            runCatching {
                // A failed or null URI is caught here and reported, so no chooser opens.
                generateUriForBitmap(image)
            }.onSuccess { uri ->
                shareAndAnalyze(activity, uri, ShareType.IMAGE, title)
            }.onFailure { error ->
                LogUtils.getLogger().error(MarkerFactory.getMarker("FileManager"), error.toString())
                ErrorReporter.recordException(error)
            }
        }
    }

    /**
     * Unlike getAssetUri, this returns null instead of throwing when no URI is found.
     */
    override suspend fun resolveAssetUri(fullAssetPath: String): Uri? {
        return withContext(defaultDispatcher) {
            GetAssetUriAction(this@ShareImpl, activity, fullAssetPath).invoke(this)
        }
    }

    /**
     * Runs the video action on the main dispatcher and returns its boolean result.
     */
    override suspend fun shareVideo(path: String): Boolean =
        withContext(mainDispatcher) { ShareVideoAction(this@ShareImpl, path).invoke(this) }

    override fun shareText(title: String?, body: String) {
        // Runs synchronously on the calling thread, and the returned boolean is discarded.
        shareAndAnalyze(activity, body, ShareType.TEXT, title)
    }

    fun shareAndAnalyze(activity: Activity, sharedEntity: Any?, type: ShareType, title: String?): Boolean {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // Only one kind of entity is filled in. A Uri sets the stream and the data, while a String
        // sets only the text. For example, the body "hi" gives EXTRA_TEXT "hi", a null stream and
        // null data with the text mime type.
        intent.putExtra(Intent.EXTRA_STREAM, sharedEntity as? Uri)
        intent.putExtra(Intent.EXTRA_TEXT, sharedEntity as? String)
        intent.setDataAndType(sharedEntity as? Uri, type.mimeType)
        // Lets the receiving app read the content URI.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val chooser = Intent.createChooser(intent, title)
        try {
            activity.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            // When no activity can handle the chooser, the method returns false and no popup event
            // is logged.
            return false
        }
        // Logged only after startActivity succeeds, and marked immediate.
        analytics.logEvent(
            AnalyticsEvent(
                groupId = sharingCategory,
                eventId = sharingPopupShowEvent,
                immediate = true
            )
        )
        return true
    }
}
