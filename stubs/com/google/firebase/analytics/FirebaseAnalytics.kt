// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served.
// Only the members the program calls. Nothing is sent anywhere: logged events, consent and the
// collection switch are kept in memory; the app instance id is a random id kept in the app's
// preferences, handed out as a completed gms Task as the SDK does.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAnalytics private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("firebase_analytics_stand_in", Context.MODE_PRIVATE)

    val loggedEvents: MutableList<Pair<String, Bundle?>> = mutableListOf()

    val consent: MutableMap<ConsentType, ConsentStatus> = mutableMapOf()

    var collectionEnabled = true
        private set

    val appInstanceId: Task<String>
        get() = Tasks.forResult(
            prefs.getString("app_instance_id", null)
                ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("app_instance_id", it).apply() }
        )

    @Synchronized
    fun logEvent(name: String?, params: Bundle?) {
        if (collectionEnabled) loggedEvents.add(requireNotNull(name) to params)
    }

    @Synchronized
    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    object Param {
        const val ITEM_ID = "item_id"
        const val VALUE = "value"
        const val CURRENCY = "currency"
        const val AD_UNIT_NAME = "ad_unit_name"
    }

    object Event {
        const val PURCHASE = "purchase"
        const val AD_IMPRESSION = "ad_impression"
    }

    companion object {
        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) { instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it } }
    }
}
