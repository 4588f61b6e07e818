/*
 * Dagger factory that returns the private FelisBillingCore preferences after a one-time copy of
 * the paid-user flag out of the legacy prefs file. The copy runs only while neither PaidUser key
 * exists in the new file.
 */
package app.component

import android.content.Context
import app.concurrent.CompatPreferences
import dagger.internal.Factory

class PaidUserPreferencesProvider(
    val contextProvider: ServiceComponent.DispatchProvider
) : Factory<Any> {
    override fun get(): Any {
        val context = contextProvider.get() as Context
        val prefs = context.getSharedPreferences(
            "FelisBillingCore",
            Context.MODE_PRIVATE
        )
        // Move the paid user flag from the legacy preferences once
        if (!prefs.contains("PaidUser.isPaidUser") &&
            !prefs.contains("PaidUser.ignoreConfigUpdate")
        ) {
            // getLegacyPrefs also removes adJsonString from that file the first time it is called
            // in a process.
            val legacyPrefs = CompatPreferences.getLegacyPrefs(context)
            val editor = prefs.edit()
            // A missing legacy iPU key yields false, so the new key is always written and this
            // block does not run again.
            editor.putBoolean(
                "PaidUser.isPaidUser",
                legacyPrefs.getBoolean("iPU", false)
            )
            editor.apply()
            val legacyEditor = legacyPrefs.edit()
            legacyEditor.remove("iPU")
            legacyEditor.apply()
        }
        return prefs
    }
}
