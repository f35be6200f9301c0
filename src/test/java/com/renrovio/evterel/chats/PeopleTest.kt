/*
 * Exercises the people tab of the main activity, which lists server contacts in pages and then
 * device contacts read through a DeviceContacts provider registered under the contacts authority.
 * The people helper seeds the server, registers the provider before opening the activity and waits
 * for the first 25 rows; toEnd pages through to the device contact. Tests check each row's
 * connection state, search and filtering, row reuse in both member adapters, and what tapping a
 * row or its avatar starts.
 */
package com.renrovio.evterel.chats

import com.renrovio.evterel.idle
import com.renrovio.evterel.frag
import com.renrovio.evterel.click
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport.context
import com.renrovio.evterel.TestSupport.waitUntil
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.reused
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.commons.adapters.MembersAdapter
import com.renrovio.evterel.view.commons.adapters.MembersPaginationAdapter
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.messages.filter.FilterMessagesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private lateinit var a: MainActivity
    /**
     * This is null until the people tab has been laid out, hence the ?. calls in people's wait.
     */
    private val list get() = a.findViewById<RecyclerView>(R.id.members_contacts_recyclerview)

    private fun people() {
        seeded()
        // Registered before openMain so that the list's device contact query reaches this
        // provider.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        a = openMain()
        a.findViewById<View>(R.id.tabbar_messages).performClick()
        waitUntil { list?.adapter?.itemCount == 25 }
    }

    /** Scrolls down until the server has no more pages and the device contacts follow. */
    private fun toEnd() {
        // Each scroll to the last row loads one more batch. The 25 rows become 30 with the last
        // server page, then 31 once the device contact follows. Scrolling to index 30 then puts
        // that contact on screen so it can be found.
        for (n in 30..31) { list.scrollToPosition(list.adapter!!.itemCount - 1); waitUntil { list.adapter!!.itemCount == n } }
        list.scrollToPosition(30); idle()
    }

    /**
     * Same two-parent climb as in GroupsTest: from the name's text view up to the row, then the
     * row's second line.
     */
    private fun status(name: String) = (list.find(name)!!.parent.parent as View).findViewById<TextView>(R.id.line2).text

    @Test
    fun searchPagesByNameAndFiltersThenDeviceContacts() {
        people()
        assertEquals(context.getString(R.string.state_connected_evterel), status("Ben Cole"))
        assertEquals(context.getString(R.string.state_no_connected_evterel), status("Carla Vidal"))
        toEnd()
        assertEquals(context.getString(R.string.state_no_evterel), status("Dora Lee"))
        // Checked after toEnd has read the device contacts, so any logging of their data would
        // already have happened.
        assertTrue(ShadowLog.getLogs().none { "555 0101" in it.msg })

        // A short first page, or none at all, is followed by the device contacts too.
        for ((query, shown) in listOf("carla" to listOf("Carla Vidal", "Dora Lee"), "nobody" to listOf("Dora Lee"))) {
            a.findViewById<SearchView>(R.id.idSV).setQuery(query, false)
            // The search runs after a delay, so time is allowed to pass before waiting for the new
            // list.
            idle(800)
            waitUntil { list.adapter!!.itemCount == shown.size && shown.all { list.find(it) != null } }
        }

        a.findViewById<View>(R.id.filterIcon).performClick()
        // The filter screen is built from the intent the main activity started, so it sees the
        // same extras.
        val filter = Robolectric.buildActivity(FilterMessagesActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // The query is cleared so that only the company filter narrows the list.
        filter.findViewById<SearchView>(R.id.idSV).setQuery("", false)
        filter.findViewById<EditText>(R.id.companyEditText).setText("acme")
        filter.findViewById<View>(R.id.doFilters).performClick()
        mainShown.pause().resume() // back from the filter screen
        idle(800)
        // The company filter keeps one server contact, and the device contact still follows it.
        // The badge shows that a filter is in force.
        waitUntil { list.adapter!!.itemCount == 2 && list.find("Ben Cole") != null && list.find("Dora Lee") != null }
        assertTrue(a.findViewById<View>(R.id.badgeTextView).isShown)
    }

    @Test
    fun reusedContactRowShowsItsOwnStateAndTitleFilterSkipsEmptyWords() {
        val mails = arrayListOf("c@x.io", "z@x.io")
        val rows = listOf(MemberVO(3, "Carla", email = "c@x.io", job_title = "Dev"), MemberVO(5, "Zed", email = "z@x.io", hasApp = true, job_title = "Sales", is_contact = null))
        for (adapter in listOf(MembersAdapter(rows, tapsInto(ArrayList()), context, mails, true, false),
                MembersPaginationAdapter(rows, tapsInto(ArrayList()), context, mails, true, false))) {
            val row = adapter.reused(0, 1) // as its tap, a row with no contact state offers an invitation
            assertEquals(context.getString(R.string.state_no_evterel), row.findViewById<TextView>(R.id.line2).text)
            // The add-contact button is hidden and share is shown: the invitation offered to a row
            // with no contact state.
            assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.btn_add_contact, R.id.btn_share).map { row.findViewById<View>(it).visibility })
        }
        // The title filter "Dev, " holds the word Dev and an empty word. Skipping the empty word
        // leaves only the row titled Dev, so 1 of the 2 rows remains.
        AppPreferences(context).filterProfessionalTitle = "Dev, "
        assertEquals(1, MembersAdapter(rows, tapsInto(ArrayList()), context, mails, true, false).apply { filter("") }.itemCount)
    }

    @Test
    fun fromAPersonChatContactRequestInviteAndCard() {
        people()
        (list.find("Ben Cole")!!.parent.parent as View).click(R.id.itemChatRoom_imgChat)
        assertTrue(dialog().window!!.decorView.find("Ben Cole") != null && dialog().window!!.decorView.find("Acme") != null)
        dialog().dismiss()

        list.tap("Carla Vidal")
        (dialog() as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
        waitUntil { rooms().any { it.peer_id == 3 && it.contact_pending } }
        waitUntil { dialog().window!!.decorView.find(context.getString(R.string.contacty_request_successful)) != null }

        toEnd()
        list.tap("Dora Lee")
        // The started intent is a chooser, and the ACTION_SEND it wraps sits in EXTRA_INTENT.
        val invite = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, invite.action)
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Dora Lee"))

        list.scrollToPosition(0); idle()
        list.tap("Ben Cole")
        a.findViewById<SearchView>(R.id.idSV).setQuery("Be", false) // its search is still due when the chat opens
        a.findViewById<View>(R.id.nextbtn).performClick()
        waitUntil { (a.frag() as? ChatFragment)?.chatRoom?.id == 12 }
        // This runs the delayed search after the chat has opened, and the test passes only if that
        // does not throw.
        idle(800)
    }
}
