/*
 * Provides the shared fixture and view helpers for the home-package tests, and tests the main
 * screen. It covers tab switching and back navigation, the ordered and filtered room list, contact
 * requests, person and group cards, trends and top comments, and search. seeded() starts
 * StandInServer with a JSON seed, publishes its URL in a system property and signs in; openMain
 * then builds MainActivity against that server. Lists are read through rows(), which forces layout
 * until enough children exist, so asserts see the rows as the screen shows them.
 */
package com.renrovio.evterel.home

import com.renrovio.evterel.idle
import com.renrovio.evterel.frag
import com.renrovio.evterel.click
import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.stubserver.StandInServer
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.channels.ChannelsFragment
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.group.GroupChat
import com.renrovio.evterel.view.feature.home.Home
import com.renrovio.evterel.view.feature.messages.MessagesFragment
import com.renrovio.evterel.view.feature.profile.ProfileFragment
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Ana (1) signed in: group Acme (room 10, hers) and Other (20); channels News (room 1), zeta (21, unread), Tips (22, unread, not subscribed);
 *  Ben (12, newest message), Dan (14, no message), pending requests from Carla (13) and Eve (15). */
fun seeded() {
    // The server that TestSupport.start() returns is stopped at once; requests then go to the
    // seeded server started below.
    TestSupport.start().stop()
    // Only user 1 has a password. Rooms with an initiator and a contacted user are the ones the
    // home list shows as pending requests.
    val seed = """{"users":[{"id":1,"email":"ana@x.io","password":"secret1","name":"Ana","surnames":"Ruiz"},
     {"id":2,"email":"ben@x.io","name":"Ben","surnames":"Cole","job_title":"Developer","city":"London"},{"id":3,"email":"c@x.io","name":"Carla","surnames":"Vidal"},
     {"id":4,"email":"d@x.io","name":"Dan","surnames":"Ode"},{"id":5,"email":"e@x.io","name":"Eve","surnames":"Ray"}],"contacts":[[1,2],[1,4]],
     "groups":[{"id":1,"room":10,"name":"Acme team","description":"All of Acme","owner":1,"members":[2]},{"id":2,"room":20,"name":"Other","owner":2,"members":[1]}],
     "channels":[{"id":1,"room":1,"group":1,"name":"News","subscribers":[1]},{"id":2,"room":21,"group":2,"name":"zeta","subscribers":[1]},{"id":3,"room":22,"group":1,"name":"Tips"}],
     "rooms":[{"id":12,"members":[1,2]},{"id":14,"members":[1,4]},{"id":13,"members":[3,1],"initiator":3,"contacted":1},{"id":15,"members":[5,1],"initiator":5,"contacted":1}],
     "messages":[{"id":1,"room":1,"user":2,"body":"<p>Office news</p>","created_at":"2024-05-01T10:15:30.000+0000"},
     {"id":2,"room":10,"user":1,"body":"<p>Welcome all</p>","created_at":"2024-05-02T10:00:00.000+0000","reactions":{"love":2}},
     {"id":3,"room":21,"user":2,"body":"<p>Unread here</p>","created_at":"2024-05-03T10:00:00.000+0000"},{"id":4,"room":12,"user":2,"body":"<p>Lunch soon?</p>"},
     {"id":5,"room":22,"user":2,"body":"<p>Tip one</p>","created_at":"2024-05-03T11:00:00.000+0000"}]}"""
    // Started on port 0 from a temp seed file; the base URL the server reports is published as
    // evterel.api.url, which the app uses for its requests.
    val server = StandInServer.start(0, File.createTempFile("seed", ".json").apply { writeText(seed) }.path)
    System.setProperty("evterel.api.url", server.baseUrl())
    // Granted to the application before any screen opens, so screens that need audio permissions
    // already have them.
    shadowOf(TestSupport.context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS)
    TestSupport.signIn("ana@x.io")
}

fun Dialog.view(): View = window!!.decorView
/**
 * A missing id throws instead of giving empty text.
 */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The list's rows, laid out as the screen shows them, after the server's answer arrived. */
fun View.rows(id: Int, count: Int): List<View> {
    val rv = findViewById<RecyclerView>(id)
    // Each poll forces a measure and a layout into a 1080 by 5000 area so the RecyclerView binds
    // its rows. It stops once there are at least count children and returns all of them, so a
    // caller may get more than count.
    TestSupport.waitUntil { rv.measure(0, 0); rv.layout(0, 0, 1080, 5000); rv.childCount >= count }
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/**
 * Brought through setup() to a resumed, visible state with Robolectric.
 */
fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The room a chat screen was opened for. */
fun MainActivity.openedRoom(): Int = frag().let { (it as? ChatFragment)?.chatRoom?.id ?: (it as GroupChat).chatRoom!!.id }

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun tabsShowTheirScreenAndIconAndBackGoesHomeThenLeaves() {
        seeded()
        val a = openMain()
        val tabs = listOf(R.id.tabbar_channels to ChannelsFragment::class.java, R.id.tabbar_messages to MessagesFragment::class.java,
            R.id.tabbar_profile to ProfileFragment::class.java, R.id.tabbar_home to Home::class.java)
        val icons = listOf(R.id.tabbar_channels_img to R.drawable.hastagselected, R.id.tabbar_messages_img to R.drawable.chatselected,
            R.id.tabbar_profile_img to R.drawable.smileselected, R.id.tabbar_home_img to R.drawable.homeselected)
        // Clicking tab i must show its fragment and leave exactly icon i drawn from its selected
        // resource; every other icon must come from a different resource.
        tabs.forEachIndexed { i, (tab, screen) ->
            a.window.decorView.click(tab)
            assertTrue(screen.isInstance(a.frag()))
            icons.forEachIndexed { j, (img, res) ->
                assertEquals(i == j, shadowOf(a.findViewById<ImageView>(img).drawable).createdFromResId == res)
            }
        }
        a.window.decorView.click(R.id.tabbar_profile)
        // Back from another tab returns to Home; back on Home finishes the activity.
        a.onBackPressed(); idle()
        assertTrue(a.frag() is Home)
        a.onBackPressed(); idle()
        assertTrue(a.isFinishing)
        // own avatar opens Profile, the floating button Messages
        val b = openMain()
        b.frag().requireView().click(R.id.profile_image)
        assertTrue(b.frag() is ProfileFragment)
        b.window.decorView.click(R.id.tabbar_home)
        b.frag().requireView().click(R.id.floating_action_button)
        assertTrue(b.frag() is MessagesFragment)
        // the system re-creates the screen (rotation): Home comes back, from Home and from Channels
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The controller is kept because recreate() needs it, and get() is read again after each
        // recreate since a new activity instance replaces the old one.
        c.recreate()
        c.get().window.decorView.click(R.id.tabbar_channels)
        c.recreate(); idle()
        assertTrue(c.get().frag() is Home)
    }

    @Test
    fun homeListsRoomsInOrderWithFiltersAndOpensEachKind() {
        seeded()
        val a = openMain()
        val home = a.frag().requireView()
        // The unsubscribed channel Tips is missing and the requests come last. Indices used below:
        // 1 is the chat with a message, 3 a group, 4 the contact chat with no messages.
        val rows = home.rows(R.id.home_chat_rooms_recyclerview, 8)
        assertEquals(listOf("News", "Ben Cole", "zeta", "Acme team", "Dan Ode", "Other", "Carla Vidal", "Eve Ray"), rows.map { it.text(R.id.line1) })
        assertEquals("Lunch soon?", rows[1].text(R.id.line2).trim())
        assertEquals(a.getString(R.string.messages_new), rows[4].text(R.id.line2))
        // Row 0 has a dated message and shows a days-ago label. Row 1's message has no created_at
        // in the seed, and its label is a HH:mm clock time.
        assertTrue(rows[0].text(R.id.itemChatRoom_lblTime).endsWith(a.getString(R.string.common_days_ago)))
        assertTrue(rows[1].text(R.id.itemChatRoom_lblTime).matches(Regex("\\d\\d:\\d\\d")))
        assertEquals("1", rows[1].text(R.id.unreadMessages))
        // The group row, whose only message is the signed-in user's own, shows no unread counter.
        assertEquals(View.GONE, rows[3].findViewById<View>(R.id.unreadMessages).visibility)

        home.click(R.id.home_btn_filter_group)
        assertEquals(listOf("Acme team", "Other"), home.rows(R.id.home_chat_rooms_recyclerview, 2).map { it.text(R.id.line1) })
        home.click(R.id.home_btn_filter_chats)
        // The chats filter gives 8 rows minus the two groups, leaving six.
        assertEquals(6, home.rows(R.id.home_chat_rooms_recyclerview, 6).size)
        home.click(R.id.home_btn_filter_all)
        val all = home.rows(R.id.home_chat_rooms_recyclerview, 8)
        // Each triple is row index, expected room id and screen class. The group row opens
        // GroupChat; channel and direct-chat rows open ChatFragment. Back returns to Home before
        // the next row is clicked.
        for ((row, room, screen) in listOf(Triple(3, 10, GroupChat::class.java), Triple(0, 1, ChatFragment::class.java), Triple(1, 12, ChatFragment::class.java))) {
            all[row].findViewById<View>(R.id.mainPropLayout).performClick(); idle()
            assertTrue(screen.isInstance(a.frag()))
            assertEquals(room, a.openedRoom())
            a.onBackPressed(); idle()
        }
        // someone whose only rooms are contact requests sees them
        TestSupport.signIn("e@x.io", "")
        assertEquals(listOf("Ana Ruiz"), openMain().frag().requireView().rows(R.id.home_chat_rooms_recyclerview, 1).map { it.text(R.id.line1) })
    }

    @Test
    fun pendingRequestAcceptedOrDeclinedReachesServerAndListReloads() {
        seeded()
        val home = openMain().frag().requireView()
        // refused (an expired session): the screen is freed and says so, the request stays
        val prefs = AppPreferences(TestSupport.context)
        // The working token is kept to be restored after the refused attempt.
        val token = prefs.token
        prefs.token = "expired"
        home.rows(R.id.home_chat_rooms_recyclerview, 8).first { it.text(R.id.line1) == "Carla Vidal" }.click(R.id.mainPropLayout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text == home.context.getString(R.string.error_unknown) }
        assertFalse(home.findViewById<View>(R.id.my_loading_layout_home).isShown)
        prefs.token = token
        for ((name, button) in listOf("Carla Vidal" to DialogInterface.BUTTON_POSITIVE, "Eve Ray" to DialogInterface.BUTTON_NEGATIVE)) {
            home.rows(R.id.home_chat_rooms_recyclerview, 8).first { it.text(R.id.line1) == name }.click(R.id.mainPropLayout)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            // reloaded: the request is no longer shown as pending (accepted: a chat, declined: gone)
            TestSupport.waitUntil { home.rows(R.id.home_chat_rooms_recyclerview, 7).none { it.text(R.id.line1) == name && !it.findViewById<View>(R.id.line2).isShown } }
        }
        // In the final list the declined name is gone and the accepted one appears once.
        assertEquals(listOf("Carla Vidal"), home.rows(R.id.home_chat_rooms_recyclerview, 7).map { it.text(R.id.line1) }.filter { it == "Carla Vidal" || it == "Eve Ray" })
    }

    @Test
    fun avatarOpensPersonOrGroupCard() {
        seeded()
        val rows = openMain().frag().requireView().rows(R.id.home_chat_rooms_recyclerview, 8)
        // A row's avatar opens a card dialog that is filled once the server answers, hence the
        // wait on its title. A person card hides the company line the seed lacks; a group card
        // hides the job line.
        rows[1].click(R.id.itemChatRoom_imgChat)
        val person = ShadowDialog.getLatestDialog().view()
        TestSupport.waitUntil { person.text(R.id.titleTextView) == "Ben Cole" }
        assertEquals("Developer London", person.text(R.id.jobTitleTextView) + " " + person.text(R.id.cityTextView))
        assertFalse(person.findViewById<View>(R.id.companyTextView).isShown)
        rows[3].click(R.id.itemChatRoom_imgChat)
        val group = ShadowDialog.getLatestDialog().view()
        TestSupport.waitUntil { group.text(R.id.titleTextView) == "Acme team" }
        assertEquals("All of Acme", group.text(R.id.descriptionTextView))
        assertFalse(group.findViewById<View>(R.id.jobTitleTextView).isShown)
    }

    @Test
    fun trendOpensItsChannelAndCommentDialogOpensItsRoom() {
        seeded()
        val a = openMain()
        val trends = a.frag().requireView().rows(R.id.tendences, 3)
        // All three channels appear as trends, including the unsubscribed Tips; clicking the
        // second opens room 21.
        assertEquals(listOf("News", "zeta", "Tips"), trends.map { it.text(R.id.channel_name) })
        trends[1].performClick(); idle()
        assertEquals(21, a.openedRoom())
        a.onBackPressed(); idle()
        val home = a.frag() as Home
        TestSupport.waitUntil { home.userName.isNotEmpty() }
        home.requireView().rows(R.id.comments, 1)[0].click(R.id.see_comment)
        val d = ShadowDialog.getLatestDialog().view()
        assertEquals("Ana", d.text(R.id.author))
        // Only the month and year of the date are checked.
        assertTrue(d.text(R.id.date).contains("/05/2024"))
        assertEquals("Welcome all", d.text(R.id.text_comment))
        d.click(R.id.open)
        assertEquals(10, (a.frag() as GroupChat).chatRoom!!.id)
    }

    @Test
    fun searchFromThreeCharactersShowsRoomsAndMessagesAndOpensThem() {
        seeded()
        val a = openMain()
        // Each pair is a query and the room its first result must open. Room 0 marks the query
        // with no results, which ends the test through return, so it must stay last.
        for ((text, room) in listOf("lunch" to 12, "acme" to 10, "xyz" to 0)) {
            val home = a.frag().requireView()
            home.rows(R.id.comments, 1)
            val box = home.findViewById<EditText>(R.id.home_fragment_search_text)
            box.requestFocus()
            // Two characters are too few: the results panel must stay hidden.
            box.setText(text.take(2)); idle()
            assertFalse(home.findViewById<View>(R.id.results_layout).isShown)
            box.setText(text); idle(400)
            if (room == 0) {
                TestSupport.waitUntil { home.findViewById<View>(R.id.search_noresults).isShown }
                return
            }
            val row = { home.rows(R.id.results, 1)[0] } // a room's row shows its title, a message's row its text
            // Matched with ignoreCase, because the lower-case queries must find capitalised text.
            TestSupport.waitUntil { row().findViewById<TextView>(if (room == 12) R.id.body else R.id.line1)?.text?.contains(text, true) == true }
            row().performClick(); idle()
            assertEquals(room, a.openedRoom())
            a.onBackPressed(); idle()
        }
    }
}
