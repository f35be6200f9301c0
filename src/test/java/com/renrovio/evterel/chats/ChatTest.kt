/*
 * Exercises chat rooms opened from Home on the seeded server. For a one-to-one room it checks the
 * page posted to the web view, muting, the five report reasons and blocking. It then deletes a
 * chat and a channel, meets a refused delete, and records, previews and sends a voice message,
 * including one the server refuses. Each test seeds the server, opens MainActivity as Ana and
 * checks results through rooms() or the server's stored data.
 */
package com.renrovio.evterel.chats

import com.renrovio.evterel.idle
import com.renrovio.evterel.frag
import com.renrovio.evterel.click
import android.view.View
import android.widget.TextView
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport.context
import com.renrovio.evterel.TestSupport.waitUntil
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.home.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostShadow::class], qualifiers = "w360dp-h1200dp")
class ChatTest {
    private lateinit var a: MainActivity
    /**
     * Read again on each use, because opening or leaving a room swaps the fragment in the frame.
     */
    private val page get() = a.frag().requireView()
    private fun str(id: Int) = context.getString(id)

    private fun open(title: String): ChatFragment {
        // Taps the row holding the title in Home's room list, which opens that room.
        a.findViewById<View>(R.id.home_chat_rooms_recyclerview).tap(title)
        return a.frag() as ChatFragment
    }

    private fun options(button: Int) {
        page.click(R.id.chat_more_options)
        // idle lets the tapped option's work run before the caller checks it.
        dialog().findViewById<View>(button).performClick(); idle()
    }

    private fun confirmDelete() {
        // Delete asks first; the helper then presses the positive button of that confirmation.
        options(R.id.deleteChat)
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
    }

    @Test
    fun oneToOneChatPageMuteReportsAndBlock() {
        val server = seeded()
        a = openMain()
        open("Ben Cole")
        val prefs = AppPreferences(context)
        // PostShadow records the URL, a space, then the posted form body, where the token appears
        // URL-encoded.
        assertEquals("https://app.messaging.example/chat_plugin/chat_rooms/12/open?locale=en fontsize=${prefs.fontSize}&token=" +
            URLEncoder.encode(prefs.token, "UTF-8"), Shadow.extract<PostShadow>(page.findViewById(R.id.chat_fragment_webview)).posted)

        // Mutes, then unmutes, checking both the icon and the server's flag for room 12 each time.
        for (muted in listOf(true, false)) {
            options(R.id.silenceButton)
            waitUntil { page.findViewById<View>(R.id.icon_silence_chat).isShown == muted }
            assertEquals(muted, rooms().single { it.id == 12 }.muted)
        }

        val reasons = listOf(R.string.user_report_spam, R.string.user_report_false_information, R.string.user_report_incites_hatred,
            R.string.user_report_inappropriate_content, R.string.user_report_other)
        // For each reason: the title opens the user dialog, report opens the reasons, and the test
        // waits for the sent notice.
        listOf(R.id.reason1DialogButton, R.id.reason2DialogButton, R.id.reason3DialogButton, R.id.reason4DialogButton, R.id.reason5DialogButton).forEach {
            page.click(R.id.chat_fragment_title_text)
            dialog().findViewById<View>(R.id.reportDialogButton).performClick(); idle()
            dialog().findViewById<View>(it).performClick()
            waitUntil { dialog().isShowing && dialog().findViewById<TextView>(R.id.contentDialog)?.text == str(R.string.user_report_send_info) }
            dialog().dismiss()
        }
        // Each stored report joins to reporter 1, reported user 2 and the reason text upper-cased,
        // in tap order.
        assertEquals(reasons.map { "1 2 " + str(it).uppercase() }, server.stored<List<Array<String>>>("reports").map { it.joinToString(" ") })

        page.click(R.id.chat_fragment_title_text)
        dialog().findViewById<View>(R.id.blockDialogButton).performClick()
        // Blocking returns to Home, and room 12 must then be gone from the list.
        waitUntil { a.frag() is Home }
        assertTrue(rooms().none { it.id == 12 })
    }

    @Test
    fun channelMuteAndDeletesOfChatAndChannel() {
        seeded()
        a = openMain()
        // Carla's room 13 is deleted as it is. The News channel, room 11, is muted first.
        for ((title, id) in listOf("Carla Vidal" to 13, "News" to 11)) {
            open(title)
            if (id == 11) options(R.id.silenceButton)
            // For room 13 the condition holds at once. For 11 it waits for the mute flag and the
            // icon.
            waitUntil { id == 13 || rooms().single { it.id == id }.muted && page.findViewById<View>(R.id.icon_silence_chat).isShown }
            confirmDelete()
            waitUntil { a.frag() is Home }
            assertTrue(rooms().none { it.id == id })
        }

        open("Talk")
        confirmDelete()
        // Deleting Talk, room 21, brings the no-permission message and leaves the room in place.
        waitUntil { dialog().findViewById<TextView>(R.id.contentDialog)?.text == str(R.string.no_permission) }
        assertTrue(rooms().any { it.id == 21 })
    }

    @Test
    fun voiceMessageRecordedPreviewedAndSent() {
        val server = seeded()
        a = openMain()
        open("Ben Cole")
        page.click(R.id.mic_chat)
        val rec = dialog()
        val state = rec.findViewById<TextView>(R.id.state_audio)
        rec.findViewById<View>(R.id.audio_image).performClick()
        // The first tap starts recording, which creates the single cache file named audio... that
        // is read next.
        assertEquals(str(R.string.text_recording_audio), state.text)
        val file = context.cacheDir.listFiles { f -> f.name.startsWith("audio") }!!.single()
        file.writeBytes("voice".toByteArray()) // what the recorder would have written
        // Registers the file with ShadowMediaPlayer so playing it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(500, 0))
        // Taps two to four stop the recording, play the file, then stop playback, and the state
        // label follows each tap.
        for (shown in listOf(R.string.text_play_audio, R.string.text_playing_audio, R.string.text_play_audio)) {
            rec.findViewById<View>(R.id.audio_image).performClick()
            assertEquals(str(shown), state.text)
        }
        rec.findViewById<View>(R.id.send).performClick()
        // Polls until the sent message is room 12's last message.
        waitUntil { rooms().single { it.id == 12 }.last_message?.id == 2 }
        // The server keeps the first upload under files/0. Its type and bytes must match the
        // recorded file.
        val sent = URL(server.baseUrl() + "files/0").openConnection()
        assertEquals("audio/mp4", sent.contentType)
        assertEquals("voice", sent.getInputStream().readBytes().decodeToString())
    }

    @Test
    fun voiceMessageTheServerRefusesSaysSo() {
        seeded()
        a = openMain()
        open("Ben Cole")
        // recordVoice leaves the dialog with a stopped recording, ready to send.
        val rec = page.recordVoice(R.id.mic_chat)
        UserCase(context).blockUser("2").execute() // Ana has blocked Ben meanwhile
        rec.findViewById<View>(R.id.send).performClick()
        // The refused send shows the generic error dialog.
        waitUntil { shownMessage() == str(R.string.some_error) }
    }
}
