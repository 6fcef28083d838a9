/*
 * Receives push messages and turns them into a system notification that reopens MainActivity when
 * tapped. onMessageReceived calls sendNotification once for a non-empty data payload and once more
 * for a notification payload. sendNotification builds the notification on a channel that it
 * registers on Android O and above.
 */
package com.example.rebahin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService: FirebaseMessagingService() {

    /**
     * Takes the simple name of String, so every log line from this service is tagged "String".
     */
    val TAG = String::class.java.simpleName

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "From: ${remoteMessage.from}")

        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a data payload.
        if (remoteMessage.data != null && !remoteMessage.data.isEmpty()) {
            // A missing "message" key gives null, which leaves the notification without text.
            sendNotification(remoteMessage.data["message"])
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // When a message carries both payloads this runs after the data branch, and because
            // both use notification id 0, this one replaces the first.
            sendNotification(remoteMessage.notification?.body)
        }
    }

    //build custom notification
    private fun sendNotification(messageBody: String?) {
        // With CLEAR_TOP, if MainActivity is already running in the task, the activities above it
        // are closed and it comes to the front.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val channelId = getString(R.string.default_notification_channel_id)

        //Set notification sound
        val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_ic_notification)
            .setContentTitle(getString(R.string.fcm_message))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(notificationSound)
            .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //set notification channel for Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same resource id as the builder, so the notification is posted on this
            // channel; the channel is requested again for every notification.
            val channel = NotificationChannel(
                channelId, "Channel human readable title",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed id means each new notification replaces the one shown before instead of
        // stacking.
        val notificationId = 0
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
