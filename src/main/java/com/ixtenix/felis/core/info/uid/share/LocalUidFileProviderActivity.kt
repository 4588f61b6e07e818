/*
 * Does all its work in onCreate and shows no UI. It looks for a ".uid" file in the app's files
 * directory and finishes with a result intent whose action is "<packageName>.ACTION_RETURN_FILE".
 * If the file exists and a content URI can be made for it, the result is RESULT_OK, carrying the
 * URI, its MIME type and a read grant. Otherwise the result is RESULT_CANCELED with no URI.
 */
package com.ixtenix.felis.core.info.uid.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.lazy.LogUtils
import androidx.core.content.FileProvider
import org.slf4j.Logger
import org.slf4j.MarkerFactory
import java.io.File

/**
 * Activity that returns a readable content URI to the local UID file as its result, or cancels when there is none.
 */
class LocalUidFileProviderActivity : Activity() {

    private companion object {
        private const val REQ_CODE_LAST_SEGMENT = "ACTION_RETURN_FILE"
    }

    private val logger: Logger = LogUtils.getLogger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val responseIntent = Intent("$packageName.$REQ_CODE_LAST_SEGMENT")
        val file = File(filesDir, ".uid")

        // The early return skips the URI lookup entirely, so a missing file never reaches
        // FileProvider.
        if (!file.exists()) {
            logger.debug(MarkerFactory.getMarker("UID"), "Local UID file does not exist")
            logger.debug(MarkerFactory.getMarker("UID"), "No local UID file found, responding without URI")
            responseIntent.setDataAndType(null, "")
            setResult(RESULT_CANCELED, responseIntent)
            finish()
            return
        }

        // The authority must match a FileProvider declared for this package whose paths cover the
        // files directory, or FileProvider throws instead of returning.
        val uri = FileProvider.getUriForFile(
            this,
            "$packageName.o7uid.fileprovider",
            file
        )

        if (uri != null) {
            logger.debug(MarkerFactory.getMarker("UID"), "Found local UID file, with URI: ${uri.path}")

            responseIntent.setDataAndType(uri, contentResolver.getType(uri))
            // The read flag lets the receiving app open the content URI through this result
            // without holding any permission of its own.
            responseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setResult(RESULT_OK, responseIntent)
        } else {
            logger.warn(MarkerFactory.getMarker("UID"), "Failed to get file URI for local UID, responding without it")
            responseIntent.setDataAndType(null, "")
            setResult(RESULT_CANCELED, responseIntent)
        }

        finish()
    }
}
