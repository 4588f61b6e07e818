package actions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens the user's mail app with the engine's log files attached. Every part may be null: a null
 * destination leaves the recipient empty and null attachment entries are skipped.
 */
class SendLogsRunnable(
    private val activity: Activity,
    private val destination: String?,
    private val subject: String?,
    private val body: String?,
    private val attachments: Array<String>?,
) : Runnable {
    override fun run() {
        val uris = ArrayList<Uri>()
        attachments?.forEach { if (it != null) uris.add(Uri.parse(it)) }
        val intent = Intent(if (uris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (destination != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(destination))
        }
        if (uris.size > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        } else if (uris.size == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris[0])
        }
        // With no mail app the request is dropped.
        try {
            activity.startActivity(Intent.createChooser(intent, subject))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
