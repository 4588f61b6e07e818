/*
 * Handles a broadcast carrying an integer "id". It looks up stored JSON for that id through
 * getLocalNotification on storageDispatcher and parses it into NotificationData. While the app
 * lifecycle is below STARTED, it posts a system notification that opens the app's launch activity,
 * on a channel chosen by whether a sound plays. After any successful parse it logs an analytics
 * "send" event with the notification's id.
 */
package com.ixtenix.felis.core.notifications.local

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.component2.AppComponent
import app.component2.AppComponentImpl
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.notifications.NotificationData
import analytics4.AnalyticsEvent
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lazy.LogUtils as Logging
import org.slf4j.MarkerFactory
import notifications.getLocalNotification

open class LocalNotificationReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        MarkerFactory.getMarker("Notifications")
        Logging.getLogger()

        // A null intent or bundle ends handling here; a missing "id" key reads as 0 through
        // Bundle.getInt.
        intent?.extras?.let { bundle ->
            val id = bundle.getInt("id")

            // Every dependency below comes from the AppComponent singleton, which must be an
            // AppComponentImpl for this cast to succeed.
            with(AppComponent.instance as AppComponentImpl) {
                val purchaseConfig = notificationRepository
                val jsonParser = preferences.get()
                // Groups the context, the appInfoProvider result whose lifecycle decides
                // visibility, and the getAdConfig result used for analytics.
                val inAppPurchaseProvider = object { val context = this@with.context; val applicationState = appInfoProvider.get(); val analytics = getAdConfig() }
                // Each broadcast gets its own scope; SupervisorJob keeps one failed child from
                // cancelling the scope.
                val scope = CoroutineScope(singleDispatcher.get() + SupervisorJob())
                scope.launch {
                    // Only the lookup runs on storageDispatcher; the rest resumes on the scope's
                    // dispatcher. A null lookup result skips everything below, analytics included.
                    withContext(purchaseConfig.storageDispatcher) {
                        purchaseConfig.getLocalNotification(id)
                    }?.let { json ->
                        val props = (jsonParser.fromJson(NotificationData::class.java, json)) ?: run {
                            // JSON that does not parse ends the coroutine before both display and
                            // the analytics event.
                            return@launch
                        }

                        // The notification is only shown while the app is not in the foreground
                        if (!(inAppPurchaseProvider.applicationState.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))) {
                            inAppPurchaseProvider.run {
                                val context = this.context
                                val notificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

                                // A null or empty title falls back to the app name.
                                val title = (props.title.takeIf { !it.isNullOrEmpty() }) ?: run { context.getString(R.string.app_name) }
                                // Stays null unless playSound is true; null also selects the
                                // silent "reminder" channel below.
                                val soundUri = props.takeIf { it.playSound }?.run {
                                    Uri.parse("android.resource://${context.packageName}/raw/tf_notification")
                                }
                                val color = ContextCompat.getColor(context, R.color.notification_color)

                                // CLEAR_TOP with SINGLE_TOP reuses an existing launch activity
                                // rather than stacking a new one; the extras carry the
                                // notification id and the posting time in milliseconds.
                                val launcherIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    putExtra("altId", props.id)
                                    putExtra("appLaunchedViaNotification", System.currentTimeMillis())
                                }

                                // The request code is the clock masked to its low 28 bits, so it
                                // is never negative and at most 268435455; different milliseconds
                                // give separate PendingIntents, and ONE_SHOT lets each fire once.
                                val pendingIntent = PendingIntent.getActivity(
                                    context,
                                    (System.currentTimeMillis() and 0xfffffff).toInt(),
                                    launcherIntent,
                                    PendingIntent.FLAG_ONE_SHOT
                                            or PendingIntent.FLAG_IMMUTABLE
                                )

                                // Channel ID tells apart notifications with and without custom sound
                                val channelId = if (soundUri != null) "default" else "reminder"

                                // Channels exist only from API 26; an existing channel is left as
                                // is, so the sound set when it was first created is not changed by
                                // later calls.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    notificationManager.getNotificationChannel(channelId) ?: run {
                                        // "default" becomes "Default" and "reminder" becomes
                                        // "Reminder".
                                        val channelName = channelId.replaceFirstChar { it.titlecase(Locale.ROOT) }
                                        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).also { channel ->
                                            channel.setSound(soundUri, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                                            notificationManager.createNotificationChannel(channel)
                                        }
                                    }
                                }

                                // The custom layout is used only below API 31 and only when the
                                // felis_rich_notifications flag is true.
                                val richNotificationView = if (Build.VERSION.SDK_INT < 31 && context.resources.getBoolean(R.bool.felis_rich_notifications)) {
                                    RemoteViews(context.packageName, R.layout.rich_notification_layout).also { remoteView ->
                                        remoteView.setTextViewText(R.id.rich_notification_title, title)
                                        remoteView.setTextViewText(R.id.rich_notification_text, props.text)
                                    }
                                } else null

                                // setSound and PRIORITY_HIGH matter before API 26, where there are
                                // no channels. The fixed ID 1232 makes each new post replace one
                                // that is still shown.
                                NotificationCompat.Builder(context, channelId)
                                    .setContentTitle(title)
                                    .setContentText(props.text)
                                    .setSmallIcon(R.drawable.push_message)
                                    .setColor(color)
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setContentIntent(pendingIntent)
                                    .setSound(soundUri)
                                    .also { builder ->
                                        richNotificationView?.let { builder.setCustomContentView(richNotificationView)  }
                                    }
                                    .build()
                                    .also { notification ->
                                        notificationManager.notify(1232, notification)
                                    }

                            }
                        }

                        // Logged for every parsed notification, including ones not shown because
                        // the app was in the foreground.
                        inAppPurchaseProvider.analytics.logEvent(
                            AnalyticsEvent(
                                groupId = "notification",
                                eventId = "send",
                                param1 = props.id,
                            )
                        )
                    }
                }
            }
        }
    }
}
