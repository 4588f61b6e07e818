// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which is not served. Only the
// members the program calls, under the SDK's names. Nothing is sent anywhere: the dev key, the
// start, logged events and the anonymize / advertising-id switches are kept in memory.
package com.appsflyer

import android.content.Context

interface AppsFlyerConversionListener

class AppsFlyerLib private constructor() {

    var devKey: String? = null
        private set

    var started = false
        private set

    var anonymized = false
        private set

    var advertisingIdentifiersDisabled = false
        private set

    val loggedEvents: MutableList<Pair<String, Map<String, Any>?>> = mutableListOf()

    fun init(key: String, conversionDataListener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        devKey = key
        return this
    }

    fun start(context: Context) {
        checkNotNull(devKey) { "init must be called before start" }
        started = true
    }

    @Synchronized
    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        loggedEvents.add(eventName to eventValues)
    }

    fun anonymizeUser(shouldAnonymize: Boolean) {
        anonymized = shouldAnonymize
    }

    fun setDisableAdvertisingIdentifiers(disable: Boolean) {
        advertisingIdentifiersDisabled = disable
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
