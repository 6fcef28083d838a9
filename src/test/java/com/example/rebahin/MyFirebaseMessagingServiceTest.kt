/*
 * Robolectric tests that feed RemoteMessage objects built in the test to
 * MyFirebaseMessagingService.onMessageReceived. They then read the posted notifications back
 * through the shadow NotificationManager and check channel, title, text, icon, flags and the tap
 * intent. The service is only created, and each test gets a fresh instance with an empty
 * notification list.
 */
package com.example.rebahin

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
    private val manager = service.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)

    /**
     * Kotlin's toString on a null CharSequence gives the text "null", so absent text is checked
     * without this helper.
     */
    private fun text(notification: Notification) =
        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun aDataMessageBecomesANotificationThatOpensTheApp() {
        service.onMessageReceived(RemoteMessage.Builder("sender").addData("message", "Hello").build())

        val channelId = service.getString(R.string.default_notification_channel_id)
        assertNotNull(manager.getNotificationChannel(channelId))
        val notification = notifications.getNotification(0)
        assertEquals(channelId, notification.channelId)
        assertEquals(service.getString(R.string.fcm_message),
            notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Hello", text(notification))
        assertEquals(R.drawable.ic_stat_ic_notification, notification.smallIcon.resId)
        // A non-zero bitwise and means the auto-cancel flag is set, so tapping dismisses the
        // notification.
        assertTrue(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        // The shadow exposes the Intent wrapped in the PendingIntent; its component must name
        // MainActivity.
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun eachPayloadPostsUnderOneIdAndAnEmptyMessagePostsNothing() {
        // A message with neither data nor a notification payload posts nothing.
        service.onMessageReceived(RemoteMessage.Builder("sender").build())
        assertEquals(0, notifications.size())

        service.onMessageReceived(RemoteMessage.Builder("sender").addData("title", "Hi").build())
        // A title-only data message still posts, but with no text.
        assertNull(notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))

        // The gcm.n keys give RemoteMessage a notification payload whose body is Body.
        val both = Bundle().apply {
            putString("message", "Data")
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Body")
        }
        service.onMessageReceived(RemoteMessage(both))
        // One entry after three messages: the first posted nothing and the third replaced the
        // second under the same id.
        assertEquals(1, notifications.size())
        // When both payloads are present, the notification body wins over the data message.
        assertEquals("Body", text(notifications.getNotification(0)))
    }
}
