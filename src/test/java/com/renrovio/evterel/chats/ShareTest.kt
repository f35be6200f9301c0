/*
 * Simulates another app sharing text or an image. The send intent goes to the welcome screen,
 * which starts the share screen, where the test picks rooms and sends. Results are checked through
 * the server's stored rooms and files, and through what the share screen shows when a room is gone
 * or no one is signed in.
 */
package com.renrovio.evterel.chats

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.TestSupport.context
import com.renrovio.evterel.TestSupport.waitUntil
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.share.ShareActivity
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /** What another app hands the launcher, and the share screen it leads to. */
    private fun share(send: Intent): ShareActivity {
        // The action is set here on the given intent, so callers pass only the type and extras.
        val w = Robolectric.buildActivity(WelcomeActivity::class.java, send.setAction(Intent.ACTION_SEND)).setup().get()
        // Drains the started activities until one targets the share screen. When the queue runs
        // out, nextStartedActivity returns null, which ends the sequence and makes first throw.
        val next = generateSequence { shadowOf(w).nextStartedActivity }.first { it.component?.className == ShareActivity::class.java.name }
        // Built from the intent the welcome screen started, so the shared extras reach it.
        return Robolectric.buildActivity(ShareActivity::class.java, next).setup().get()
    }

    private fun sent(s: ShareActivity, vararg titles: String) {
        val list = s.findViewById<RecyclerView>(R.id.chats_recyclerview)
        waitUntil { list.adapter?.itemCount == 4 }
        titles.forEach { list.tap(it) }
        s.findViewById<View>(R.id.share).performClick()
        val n = titles.size
        // The longer wait covers the uploads. Done means the counter reads n of n (for example 2
        // and 2 for two rooms) and the screen is finishing.
        waitUntil(8000) { dialog().findViewById<TextView>(R.id.text_counter).text == context.getString(R.string.share_dialog, n, n) && s.isFinishing }
    }

    @Test
    fun sharedTextGoesToEachSelectedRoom() {
        seeded()
        // The text holds % and +, characters that formatting or URL encoding could alter.
        val s = share(Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tickets 20% off + more"))
        assertEquals("Tickets 20% off + more", s.findViewById<TextView>(R.id.preview_text).text.toString())
        s.findViewById<View>(R.id.share).performClick() // no room picked yet: nothing to send
        assertNull(ShadowDialog.getLatestDialog())
        sent(s, "Ben Cole", "Acme team")
        val bodies = rooms().filter { it.id == 10 || it.id == 12 }.map { it.last_message!!.body }
        // Each room's last message is the shared text wrapped in a paragraph tag.
        assertEquals(listOf("<p>Tickets 20% off + more</p>", "<p>Tickets 20% off + more</p>"), bodies)
    }

    @Test
    fun sharedImageGoesToOneRoom() {
        val server = seeded()
        val file = File(context.cacheDir, "shot.png")
        val uri = pictureUri(file)
        sent(share(Intent().setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)), "Carla Vidal")
        // files/0 is the first file the server stored; its type and bytes must match the shared
        // picture.
        val got = URL(server.baseUrl() + "files/0").openConnection()
        assertEquals("image/png", got.contentType)
        assertTrue(got.getInputStream().readBytes().contentEquals(file.readBytes()))
    }

    @Test
    fun aRoomGoneBeforeSendingIsReportedAndTheScreenStays() {
        val server = seeded()
        val s = share(Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look here"))
        val list = s.findViewById<RecyclerView>(R.id.chats_recyclerview)
        waitUntil { list.adapter?.itemCount == 4 }
        // Removed after the list has loaded, so the screen still offers the room.
        server.stored<MutableMap<Int, *>>("rooms").remove(20) // its group was deleted meanwhile
        list.tap("Other")
        s.findViewById<View>(R.id.share).performClick()
        waitUntil { dialog().window!!.decorView.find(context.getString(R.string.error_unknown)) != null }
        assertFalse(s.isFinishing)
    }

    @Test
    fun notSignedInSaysSo() {
        TestSupport.start()
        // Reading firstTime uses up the first-run flag, as PreferencesTest shows, before the
        // welcome screen starts.
        AppPreferences(context).firstTime
        val s = share(Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look here"))
        assertTrue(s.findViewById<View>(R.id.no_logged_text).isShown)
        assertFalse(s.findViewById<View>(R.id.share).isShown)
    }
}
