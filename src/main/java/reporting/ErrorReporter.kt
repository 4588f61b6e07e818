/*
 * Fans reporting calls out to every ReportListener that ServiceLoader finds. load must run first,
 * because until then listeners is null and each record method returns without doing anything. Each
 * record method passes its arguments unchanged to each listener, in load order.
 */
package reporting

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.ixtenix.engine.exception.EngineException

import java.util.ServiceLoader

object ErrorReporter {

    /**
     * Null before load; public and JvmField, so Java code can replace the list directly.
     */
    @JvmField
    var listeners: List<ReportListener>? = null

    /**
     * Loads each ReportListener the ServiceLoader finds with the context and keeps them in order.
     * With none registered the list is empty, so record calls still do nothing.
     */
    @JvmStatic
    fun load(context: Context) {
        listeners = ServiceLoader.load(ReportListener::class.java, ReportListener::class.java.classLoader).map { listener ->
            listener.load(context)
            listener
        }
    }

    @JvmStatic
    fun recordEvent(
        section: String,
        key: String,
        metadata: Any
    ): Unit {
        listeners?.forEach { listener -> listener.onEvent(section, key, metadata) }
    }

    @JvmStatic
    fun recordBreadcrumb(message: String) {
        listeners?.forEach {
            it.reportBreadcrumb(message)
        }
    }

    @JvmStatic
    fun recordTaggedBreadcrumb(tag: String, message: String) {
        // Tagged breadcrumbs reach listeners as plain breadcrumbs: the tag net and the message
        // timeout become [net] timeout.
        recordBreadcrumb("[$tag] $message")
    }

    @JvmStatic
    fun recordTypedEvent(message: String, metadata: Map<String, Any>, type: EventType) {
        listeners?.forEach { listener -> listener.onTypedEvent(message, metadata, type) }
    }

    @JvmStatic
    fun recordException(e: Throwable) {
        listeners?.forEach { listener -> listener.onError(e) }
    }

    @JvmStatic
    fun reportEngineException(
        e: EngineException?,
        fragmentActivity: FragmentActivity
    ) {
        // fromTrackingSdk is always false here, and e may be null.
        listeners?.forEach { listener -> listener.onException(e, false, fragmentActivity) }
    }
}
