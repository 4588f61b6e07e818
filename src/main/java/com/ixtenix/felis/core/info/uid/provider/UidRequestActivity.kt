package com.ixtenix.felis.core.info.uid.provider

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.lazy.LogUtils
import app.uid.UidRequestActivitiesHandler
import org.slf4j.Logger
import org.slf4j.MarkerFactory

/**
 * Activity that starts the UID request [Intent] for a result and completes the matching pending request with it.
 */
open class UidRequestActivity : Activity() {

    private companion object {
        private const val ARG_REQ_CODE = "argReqCode"
        private const val ARG_INTENT = "argIntent"
    }

    private val logger: Logger = LogUtils.getLogger()
    private val handler = Handler(Looper.getMainLooper())

    lateinit var requestActivitiesHandler: UidRequestActivitiesHandler
    private var requestCode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestActivitiesHandler = (AppComponent.getInstance() as AppComponentImpl).localeProvider.get()

        val intent = (if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            this.intent.getParcelableExtra<Intent>(ARG_INTENT)
        } else {
            this.intent.getParcelableExtra(ARG_INTENT, Intent::class.java)
        }) ?: throw IllegalStateException("ARG_INTENT is missing")

        // -1 is both the default and the "missing" marker, so -1 can never be used as a real
        // request code.
        requestCode = this.intent.getIntExtra(ARG_REQ_CODE, -1).also {
            if (it == -1) {
                throw IllegalStateException("ARG_REQ_CODE is missing")
            }
        }

        // Safeguard against a launched activity that never returns: after 2500 ms it and this
        // activity are finished and the request fails with a timeout. It is posted before launching, so a
        // slow start is covered too.
        handler.postDelayed(FinishRunnable(requestCode), 2500)

        logger.debug(MarkerFactory.getMarker("UID"), "Starting UID Request Activity with uid request intent: $intent")

        try {
            startActivityForResult(intent, requestCode)
        } catch (t: Throwable) {
            requestActivitiesHandler.completeRequest(requestCode) { it.completeExceptionally(t) }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops a pending FinishRunnable from running after this activity is gone.
        handler.removeCallbacksAndMessages(null)
        // Runs on every destroy, including after a result or failure was already delivered for
        // this request code.
        requestActivitiesHandler.completeRequest(requestCode) { it.cancel() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        requestActivitiesHandler.completeRequest(requestCode) {
            it.complete(UidRequestActivitiesHandler.ActivityResult(resultCode, data))
        }
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Back press reports RESULT_CANCELED with no data rather than leaving the request open.
        requestActivitiesHandler.completeRequest(requestCode) {
            it.complete(UidRequestActivitiesHandler.ActivityResult(Activity.RESULT_CANCELED, null))
        }
    }

    /**
     * Runnable to finish the specified UID request. It acts as a safeguard for
     * not getting stuck on foreign UID requests that don't end their own
     * [Activity].
     */
    private inner class FinishRunnable(private val requestCode: Int) : Runnable {
        override fun run() {
            // Closes the launched activity first, then this one.
            finishActivity(requestCode)
            finish()
            requestActivitiesHandler.completeRequest(requestCode) {
                it.completeExceptionally(UidRequestActivitiesHandler.ActivityResultTimeoutException())
            }
        }
    }
}
