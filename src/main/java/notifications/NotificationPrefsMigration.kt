/*
 * Moves notification data into newPrefs in two stages. If the legacy file holds reminderId, each
 * indexed group of reminder* values is packed into a NotificationData2930 and stored as JSON under
 * notification_<i>, the token, state, desire and count keys are written, and the legacy fb_* and
 * reminder* keys are deleted. Then, if notification_0 in newPrefs still holds JSON containing
 * altId, each entry up to notification.count is re-encoded as NotificationData and the token,
 * state and desire keys are dropped. Stage one's output feeds stage two within the same call.
 */
package notifications

import android.content.Context
import android.content.SharedPreferences
import com.ixtenix.felis.core.notifications.NotificationData
import com.ixtenix.felis.core.notifications.NotificationData2930
import injection.JsonSerializer
import app.lazy.LogUtils
import app.util.PreferenceMigration
import org.slf4j.MarkerFactory
import app.concurrent.CompatPreferences

class NotificationPrefsMigration(val jsonParser: JsonSerializer) :
    PreferenceMigration {

    override fun migrate(context: Context, newPrefs: SharedPreferences, timestamp: Long) {
        // Each log point only looks up the logger and its marker; no message is written
        LogUtils.getLogger()
        MarkerFactory.getMarker("Notifications")
        val legacyPrefs = CompatPreferences.getLegacyPrefs(context)
        LogUtils.getLogger()
        MarkerFactory.getMarker("Notifications")
        // reminderId doubles as the legacy entry count, and its presence alone decides whether
        // stage one runs.
        if (legacyPrefs.contains("reminderId")) {
            val tokenIsRegistered = legacyPrefs.getBoolean("fb_state", false)
            // For example, reminderId = 3 copies reminderText0..2, reminderIcon0..2 and so on into
            // notification_0..2.
            val notificationsCount = legacyPrefs.getInt("reminderId", 0)
            val firebaseToken = legacyPrefs.getString("fb_token", null)
            // Read before this editor removes the notifications key, so the old enable flag
            // survives as notification.desire.
            val defaultPrefsNotificationsEnabled =
                newPrefs.getBoolean("notifications", false)
            val defaultPrefsEdit = newPrefs.edit()
            for (i in 0 until notificationsCount) {
                val body = legacyPrefs.getString("reminderText" + i, null)
                val icon = legacyPrefs.getString("reminderIcon" + i, null)
                val sound = legacyPrefs.getString("reminderSound" + i, null)
                val altId = legacyPrefs.getString("reminderAltId" + i, null)
                // Missing timestamps become 0 and missing strings stay null, so a partial legacy
                // entry still migrates.
                val fireTime = legacyPrefs.getLong("reminderTs" + i, 0)
                val expTime = legacyPrefs.getLong("reminderExpTs" + i, 0)
                val notificationDataOld = NotificationData2930(
                    id = i,
                    altId = altId,
                    body = body,
                    fireTime = fireTime,
                    expTs = expTime,
                    icon = icon,
                    sound = sound,
                    notificationType = "local"
                )
                // Overwrites any entry already stored at the same index in newPrefs.
                defaultPrefsEdit.putString(
                    "notification_" + i,
                    jsonParser.toJson(NotificationData2930::class.java, notificationDataOld)
                )
            }
            defaultPrefsEdit.putString("notification.token", firebaseToken)
            defaultPrefsEdit.putBoolean("notification.state", tokenIsRegistered)
            defaultPrefsEdit.putBoolean("notification.desire", defaultPrefsNotificationsEnabled)
            defaultPrefsEdit.putInt("notification.count", notificationsCount)
            defaultPrefsEdit.remove("notifications")
            // apply updates the in-memory preferences at once, so the notification_0 read in stage
            // two sees these values before the disk write finishes.
            defaultPrefsEdit.apply()
            // DELETE OLD MIGRATED REMINDERS FROM PREFERENCE FILE
            val legacyPrefsEdit = legacyPrefs.edit()
            // remove fb_token and fb_state prefs
            legacyPrefsEdit.remove("fb_token")
            legacyPrefsEdit.remove("fb_state")
            // remove all items starting with 'reminder' key prefix
            val notificationsCompatKeys = mutableListOf<String>()
            // Matches reminderId too, so removing these keys also keeps stage one from running
            // again on a later call.
            for (key in legacyPrefs.all.keys) {
                if (key.startsWith("reminder")) {
                    notificationsCompatKeys.add(key)
                }
            }
            for (key in notificationsCompatKeys) {
                legacyPrefsEdit.remove(key)
            }
            legacyPrefsEdit.apply()
        } else {
            LogUtils.getLogger()
            MarkerFactory.getMarker("Notifications")
        }
        LogUtils.getLogger()
        MarkerFactory.getMarker("Notifications")

        // Only the first entry is inspected; if notification_0 is missing, stage two is skipped
        // even when other indexes hold data.
        val defaultPrefsNotifications = newPrefs.getString("notification_0", null)
        // A plain substring test on the raw JSON text decides that the stored format still needs
        // converting.
        if (defaultPrefsNotifications != null && defaultPrefsNotifications.contains("altId")) {
            val count = newPrefs.getInt("notification.count", 0)

            val prefsEdit = newPrefs.edit()

            for (i in 0 until count) {
                // Indexes with no stored string give null and are left unchanged.
                val parsedItem =
                    newPrefs.getString("notification_" + i, null)?.let { notificationJson ->
                        jsonParser.fromJson<NotificationData2930>(
                            NotificationData2930::class.java,
                            notificationJson
                        )
                    }

                parsedItem?.let {
                    parsedItem.run {
                        // The old altId becomes id and the old numeric id becomes internalId;
                        // playSound is true whenever any sound string was stored, and expTs is not
                        // carried over.
                        prefsEdit.putString(
                            "notification_" + i,
                            jsonParser.toJson(
                                NotificationData::class.java,
                                NotificationData(
                                    id = altId,
                                    text = body,
                                    fireTime = fireTime,
                                    playSound = sound != null,
                                    internalId = id,
                                    title = title,
                                    icon = icon,
                                    appLaunchedViaNotification = appLaunchedViaNotification
                                )
                            )
                        )
                    }
                }
            }
            // notification.count is kept, so the count from stage one still matches the rewritten
            // entries.
            prefsEdit.remove("notification.token")
            prefsEdit.remove("notification.state")
            prefsEdit.remove("notification.desire")
            prefsEdit.apply()
        } else {
            LogUtils.getLogger()
            MarkerFactory.getMarker("Notifications")
        }
    }
}
