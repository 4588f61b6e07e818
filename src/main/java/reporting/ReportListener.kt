/*
 * Contract for a reporting backend that ErrorReporter discovers through ServiceLoader and first
 * loads with a Context through Loader.
 */
package reporting

import android.content.Context

import androidx.fragment.app.FragmentActivity

import callback.Loader

interface ReportListener : Loader<Context> {

    fun onEvent(name: String, key: String, value: Any)

    fun onTypedEvent(name: String, values: Map<String, Any>, eventType: EventType)

    fun onException(e: Throwable?, fromTrackingSdk: Boolean, activity: FragmentActivity)

    fun onMetadataMessage(eventName: String, metadata: Map<String, Any>)

    /**
     * The return type is nullable, so a listener may leave its enabled state unknown.
     */
    fun isEnabled(): Boolean?

    fun reportBreadcrumb(str: String)

    fun onError(e: Throwable)
}
