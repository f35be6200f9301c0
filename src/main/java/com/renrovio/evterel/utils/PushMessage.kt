/*
 * Turns Firebase data messages into chat notifications and keeps the device's push token up to
 * date. Each message's "title", "alert", "licon" and "custom" entries are read, and "custom" is
 * parsed into NotifContent. The parsed content decides the tap extras for MainActivity and the
 * chat-room group. Once the notification is posted, a group summary is added for a chat room's
 * first notification, and an app-wide broadcast announces the shown notification.
 */
package com.renrovio.evterel.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.domain.UserCase

class PushMessage : FirebaseMessagingService() {

    /**
     * Mirrors the object under "custom"'s "a" key; Gson matches these snake_case property names to
     * the JSON keys as written.
     */
    data class NotifContentData(
        val chat_type: String?,
        val avatar_url: String?,
        val chat_room_id: Int,
        val title: String?,
        val initiator_id: Int?
    )

    /**
     * The single property is named a so that Gson maps the JSON key "a" onto it.
     */
    data class NotifContent(val a:NotifContentData)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        /**
         * The token is saved before the server update, so it stays stored even when updatePushId
         * throws.
         */
        AppPreferences(this).tokenFirebase = token
        val useCase = UserCase(this)
        try {
            useCase.updatePushId(token)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Any of the four keys that is missing falls back to an empty string, so the builder never
        // gets null text.
        val mapData = remoteMessage.data.toList()

        val title = mapData.firstOrNull {  it.first == "title"}?.second ?: ""
        var alert = mapData.firstOrNull {  it.first == "alert"}?.second ?: ""
        val bitmapUrl = mapData.firstOrNull {  it.first == "licon"}?.second ?: ""
        val customDataStr = mapData.firstOrNull {  it.first == "custom"}?.second ?: ""
        // Expects "custom" to hold JSON shaped like {"a": {...}}. Its chat_room_id becomes the
        // group key for this notification and the summary; without it (null) the notification
        // stands alone and opens the main screen.
        val customContent = Gson().fromJson(customDataStr, NotifContent::class.java)

        val resultIntent = Intent(this, MainActivity::class.java)
        // The raw JSON string is passed rather than the parsed object, so MainActivity must parse
        // "notifdata" itself.
        if (customContent != null) resultIntent.putExtra("notifdata", customDataStr)
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // A random id keeps each message as its own notification, with its own PendingIntent and
        // "notifdata", instead of replacing the previous one.
        val notificationId = (0..100000).random()
        // Using notificationId as the request code gives each message a distinct PendingIntent;
        // FLAG_IMMUTABLE keeps the intent's contents from being altered once it is handed out.
        val resultPendingIntent = PendingIntent.getActivity(this, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26. Running this on every message is harmless, because
        // re-creating an existing channel does not reset the importance the user has chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("general", getString(R.string.notification_name), NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = getString(R.string.description_chat_notifications)
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The "general" id must match the channel created above, or the notification will not show
        // on API 26 and later.
        val notificationBuilder = NotificationCompat.Builder(this, "general")
            .setSmallIcon(R.mipmap.ic_notification)
            .setContentTitle(title)
            .setContentText(alert)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setGroup(customContent?.a?.chat_room_id?.toString())
            .setContentIntent(resultPendingIntent)

        try {
            if (bitmapUrl.isNotEmpty()) {
                val futureBitmap =
                    Glide.with(this)
                        .asBitmap()
                        .circleCrop()
                        .load(bitmapUrl)
                        .submit()
                try {
                    // get() blocks until Glide finishes; onMessageReceived runs off the main
                    // thread, so waiting here is allowed.
                    notificationBuilder.setLargeIcon(futureBitmap.get())
                    Glide.with(this).clear(futureBitmap)
                }catch (e:Exception) {
                    // A picture that fails to load (ExecutionException) leaves the notification
                    // without it.
                    e.printStackTrace()
                }
            }
        }catch (e:GlideException) {
            e.printStackTrace()
        }

        notificationManager.notify(notificationId, notificationBuilder.build())

        // The list already includes the notification posted just above, so a matching group counts
        // at least 1.
        val activeNotifications = notificationManager.activeNotifications

        var activeNotifCount = 0

        // Example for room 42: the first message counts 1 and gets a summary. The second counts 3
        // (two messages plus the summary, which shares the group), so no second summary is posted.
        for (it in activeNotifications) {
            if (it.notification.group == customContent?.a?.chat_room_id?.toString()) {
                activeNotifCount += 1
            }
        }

        // First notification of this chat room: also post the group summary
        if (activeNotifCount==1 && customContent != null) {
            val notificationGroupBuilder = NotificationCompat.Builder(this, "general")
                .setSmallIcon(R.mipmap.ic_notification)
                .setGroup(customContent.a.chat_room_id.toString())
                .setGroupSummary(true)
                .setAutoCancel(true)

            notificationManager.notify((0..100000).random(), notificationGroupBuilder.build())
        }

        // chat_type is null when "custom" did not parse.
        val intent = Intent("com.example.ACTION_NOTIFICATION_SHOWN")
        intent.putExtra("type_notification", customContent?.a?.chat_type)
        sendBroadcast(intent)
    }
}
