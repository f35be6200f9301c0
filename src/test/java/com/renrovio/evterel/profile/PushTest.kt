/*
 * Drives the push service under Robolectric by calling its callbacks directly, then checks the
 * notifications it posts and what MainActivity shows when their saved intents are started. receive
 * packs a room id, chat type, initiator and picture into the message bundle. tap picks a posted
 * notification by part of its notifdata extra. PostedWebView catches each chat page's postUrl so
 * the page's address and body can be checked.
 */
package com.renrovio.evterel.profile

import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport.context
import com.renrovio.evterel.TestSupport.waitUntil
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.PushMessage
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.group.GroupChat
import com.renrovio.evterel.view.feature.home.Home
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** Records what a chat page is posted (the framework WebView drops it). */
@Implements(WebView::class)
class PostedWebView : ShadowWebView() {
    /**
     * Keeps only the last post, as url, a space and the decoded body. For room 10 at font size 21
     * it holds "chat_rooms/10/open?locale=en fontsize=21&", where the query ends the url.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) { posted = "$url ${String(postData)}" }
    /**
     * Static and never reset, so its value carries over between posts and between tests.
     */
    companion object { var posted = "" }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostedWebView::class])
class PushTest {
    private val push = Robolectric.buildService(PushMessage::class.java).create().get()
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private fun receive(room: Int, type: String?, from: Int? = null, picture: String = "") = push.onMessageReceived(RemoteMessage(Bundle().apply {
        putString("title", "Team"); putString("alert", "Hi"); putString("licon", picture)
        // Gson leaves null map values out, so receive(12, null) sends
        // {"a":{"chat_room_id":12,"title":"Contact"}}. That compact form is what tap matches, as
        // in "\"chat_room_id\":10".
        putString("custom", Gson().toJson(mapOf("a" to mapOf("chat_type" to type, "chat_room_id" to room, "title" to "Contact", "initiator_id" to from))))
    }))

    /** Taps the notification whose data holds [key]: MainActivity starts with that notification's intent. */
    private fun tap(key: String) = main(notifications.mapNotNull { it.contentIntent?.let { shadowOf(it).savedIntent } }
        .first { key in it.getStringExtra("notifdata")!! })

    @Test
    fun tokenIsSentAndMessagesAreGroupedByRoomAndOpenTheirChat() {
        val server = seeded("ana@x.io")
        push.onNewToken("tok1")
        assertEquals("tok1", AppPreferences(context).tokenFirebase)
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)!!
        // Waits until the uploaded token is in pushIds of the store's user with key 1.
        waitUntil { "tok1" in (server.field("store").field("users") as Map<*, *>)[1]!!.field("pushIds") as Set<*> }

        val running = main()
        receive(11, "Channel")
        waitUntil { true }
        assertEquals(View.VISIBLE, running.findViewById<View>(R.id.badge_channels).visibility)
        receive(12, null)
        receive(10, "Group")
        receive(10, "Group")
        // Each room's group holds its messages and one summary. Room 10 got two messages, so it
        // has three entries; rooms 11 and 12 got one each, so two each, seven in all.
        assertEquals(listOf("10", "10", "10", "11", "11", "12", "12"), notifications.map { it.group }.sorted())
        assertEquals(3, notifications.count { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 })

        AppPreferences(context).fontSize = 21
        val group = tap("\"chat_room_id\":10")
        waitUntil { group.currFragment is GroupChat }
        waitUntil { "chat_rooms/10/open?locale=en fontsize=21&" in PostedWebView.posted }
        // Room 12 was sent with no chat type and opens the one-to-one chat, unlike Group room 10.
        val chat = tap("\"chat_room_id\":12")
        waitUntil { chat.currFragment is ChatFragment }
        waitUntil { "chat_rooms/12/open?locale=en fontsize=21&" in PostedWebView.posted }

        // a picture that fails to load: shown without it (received off the main thread, as the service is)
        val t = thread { receive(13, null, picture = "${server.baseUrl()}files/99") }
        waitUntil { !t.isAlive }
        // The failed picture must still leave exactly one message notification in group 13.
        assertEquals(1, notifications.count { it.group == "13" && it.flags and android.app.Notification.FLAG_GROUP_SUMMARY == 0 })
        // no room data: shown alone, and it opens the main screen
        push.onMessageReceived(RemoteMessage(Bundle().apply { putString("title", "Evterel"); putString("alert", "News") }))
        val plain = notifications.single { it.extras.getString(android.app.Notification.EXTRA_TITLE) == "Evterel" }
        assertNull(plain.group)
        assertTrue(main(shadowOf(plain.contentIntent).savedIntent).currFragment is Home)
    }

    @Test
    fun contactRequestNotificationOffersAcceptDeclineAndIgnore() {
        seeded("ana@x.io")
        val replies = listOf(DialogInterface.BUTTON_POSITIVE to 3, DialogInterface.BUTTON_NEGATIVE to 4, DialogInterface.BUTTON_NEUTRAL to 5,
            DialogInterface.BUTTON_POSITIVE to 9) // 9 never asked: the server refuses
            .map { (button, from) ->
                receive(0, null, from)
                tap("\"initiator_id\":$from")
                val offer = ShadowDialog.getLatestDialog() as AlertDialog
                offer.getButton(button).performClick()
                // An answer replaces the offer with a reply dialog. The neutral button is not
                // waited on, so its text comes from whichever dialog is latest after the click.
                waitUntil { button == DialogInterface.BUTTON_NEUTRAL || ShadowDialog.getLatestDialog() != offer }
                (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
            }
        assertEquals(listOf("Contact request accepted.", "Contact request declined.", "You have a new contact", "An unknown error occurred."), replies)
        val rooms = UserCase(context).chat_rooms().execute().body()!!.data.chat_rooms
        // Accepting clears the pending flag and declining deletes the room, so room 15, still
        // pending, is the request left unanswered.
        assertEquals(mapOf(10 to false, 11 to false, 12 to false, 13 to false, 15 to true), rooms.associate { it.id to it.contact_pending })
    }
}
