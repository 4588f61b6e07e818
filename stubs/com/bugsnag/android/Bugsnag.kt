// Stand-in for the Bugsnag error-reporting SDK (com.bugsnag:bugsnag-android), which is not served.
// Only the public members the program calls. Nothing leaves the machine: the client keeps its
// breadcrumbs, metadata and the events it would deliver in memory, where a run or a test reads them.
package com.bugsnag.android

import android.content.Context

object Bugsnag {

    private val lock = Any()

    @Volatile
    private var client: Client? = null

    /** Starts the client once; later calls keep the first one, as the SDK does. */
    @JvmStatic
    fun start(context: Context, config: Configuration): Client = synchronized(lock) {
        client ?: Client(config).also { client = it }
    }

    @JvmStatic
    fun isStarted(): Boolean = client != null

    @JvmStatic
    fun getClient(): Client = client ?: throw IllegalStateException("You must call Bugsnag.start before any other Bugsnag methods")

    @JvmStatic
    fun leaveBreadcrumb(message: String) = getClient().leaveBreadcrumb(message, mutableMapOf(), BreadcrumbType.MANUAL)

    @JvmStatic
    fun leaveBreadcrumb(message: String, metadata: Map<String, Any?>, type: BreadcrumbType) =
        getClient().leaveBreadcrumb(message, metadata, type)

    @JvmStatic
    fun notify(exception: Throwable) = getClient().notify(exception)

    @JvmStatic
    fun addMetadata(section: String, key: String, value: Any?) = getClient().addMetadata(section, key, value)

    @JvmStatic
    fun addMetadata(section: String, value: Map<String, Any?>) = value.forEach { (k, v) -> addMetadata(section, k, v) }

    @JvmStatic
    fun clearMetadata(section: String, key: String) = getClient().clearMetadata(section, key)
}

class Client internal constructor(val config: Configuration) {

    val breadcrumbs: MutableList<Breadcrumb> = mutableListOf()

    val metadata: MutableMap<String, MutableMap<String, Any?>> = mutableMapOf()

    /** Events that passed the onError callbacks: what the SDK would have delivered. */
    val events: MutableList<Event> = mutableListOf()

    @Synchronized
    fun leaveBreadcrumb(message: String, metadata: Map<String, Any?>, type: BreadcrumbType) {
        breadcrumbs.add(Breadcrumb(message, type, metadata.toMutableMap()))
        while (breadcrumbs.size > config.maxBreadcrumbs) breadcrumbs.removeAt(0)
    }

    @Synchronized
    fun addMetadata(section: String, key: String, value: Any?) {
        // A null value removes the key, as in the SDK.
        if (value == null) clearMetadata(section, key) else metadata.getOrPut(section) { mutableMapOf() }[key] = value
    }

    @Synchronized
    fun clearMetadata(section: String, key: String) {
        val values = metadata[section] ?: return
        values.remove(key)
        if (values.isEmpty()) metadata.remove(section)
    }

    fun notify(exception: Throwable) {
        val event = synchronized(this) {
            Event(exception, false, breadcrumbs.toMutableList(),
                metadata.mapValuesTo(mutableMapOf()) { it.value.toMutableMap() })
        }
        // A callback that throws is skipped, one that returns false drops the event.
        val send = config.onErrorCallbacks.all { runCatching { it.onError(event) }.getOrDefault(true) }
        if (send) synchronized(this) { events.add(event) }
    }
}

class Configuration(val apiKey: String) {

    var maxBreadcrumbs: Int = 100

    val enabledErrorTypes = ErrorTypes()

    internal val onErrorCallbacks: MutableList<OnErrorCallback> = mutableListOf()

    fun addOnError(onError: OnErrorCallback) {
        if (onError !in onErrorCallbacks) onErrorCallbacks.add(onError)
    }

    companion object {
        /** Reads the configuration from the manifest meta-data, as the SDK does. */
        @JvmStatic
        fun load(context: Context): Configuration {
            val data = context.packageManager.getApplicationInfo(
                context.packageName, android.content.pm.PackageManager.GET_META_DATA
            ).metaData
            val apiKey = data?.getString("com.bugsnag.android.API_KEY")
            require(!apiKey.isNullOrBlank()) { "No Bugsnag API key set" }
            return Configuration(apiKey).apply {
                maxBreadcrumbs = data.getInt("com.bugsnag.android.MAX_BREADCRUMBS", maxBreadcrumbs)
            }
        }
    }
}

class ErrorTypes {
    var anrs: Boolean = true
    var ndkCrashes: Boolean = true
    var unhandledExceptions: Boolean = true
}

enum class BreadcrumbType { ERROR, LOG, MANUAL, NAVIGATION, PROCESS, REQUEST, STATE, USER }

class Breadcrumb(val message: String, val type: BreadcrumbType, val metadata: MutableMap<String, Any?>)

class Event internal constructor(
    val originalError: Throwable,
    val isUnhandled: Boolean,
    val breadcrumbs: MutableList<Breadcrumb>,
    private val metadata: MutableMap<String, MutableMap<String, Any?>>
) {
    fun addMetadata(section: String, key: String, value: Any?) {
        if (value == null) metadata[section]?.remove(key) else metadata.getOrPut(section) { mutableMapOf() }[key] = value
    }

    fun getMetadata(section: String, key: String): Any? = metadata[section]?.get(key)
}

fun interface OnErrorCallback {
    fun onError(event: Event): Boolean
}
