/*
 * Tests the channels tab of MainActivity against the server set up by seeded() from HomeTest. It
 * covers the tab badge, the sorted and searchable channel list, opening a channel's room, and
 * keeping the stored channels when the server refuses. From inside a group chat it also covers
 * subscribing to a channel and creating one where the user is or isn't allowed to. Rows are read
 * through View.rows, which waits until the list has laid out enough children.
 */
package com.renrovio.evterel.home

import com.renrovio.evterel.idle
import com.renrovio.evterel.frag
import com.renrovio.evterel.click
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.channels.addchannel.AddChannelFragment
import com.renrovio.evterel.view.feature.channels.channelslist.ChannelsListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    @Test
    fun badgeFollowsSubscribedUnreadAndChannelsTabSortsFiltersAndOpens() {
        seeded()
        val rooms = UserCase(TestSupport.context)
        // Reading room 1 marks it read for the signed-in user, so at start only zeta, subscribed
        // and unread, can raise the badge.
        rooms.getChatRoom(1).execute()
        val a = openMain()
        val badge = a.findViewById<View>(R.id.badge_channels)
        TestSupport.waitUntil { badge.isShown } // zeta, subscribed, unread
        // Reading room 21 clears the last subscribed unread channel, so the badge must hide once
        // the tab refreshes.
        rooms.getChatRoom(21).execute()
        a.window.decorView.click(R.id.tabbar_channels)
        TestSupport.waitUntil { !badge.isShown } // only Tips, not subscribed, is unread
        val list = a.frag().requireView()
        assertEquals(listOf("Tips", "News", "zeta"), list.rows(R.id.channels_members_contacts_recyclerview, 3).map { it.text(R.id.channelName) })
        // Typing "Ne" narrows the list to the one matching channel; idle lets the adapter apply
        // the filter.
        list.findViewById<SearchView>(R.id.channels_fragment_search_text).setQuery("Ne", false); idle()
        val news = list.rows(R.id.channels_members_contacts_recyclerview, 1)
        assertEquals(listOf("News"), news.map { it.text(R.id.channelName) })
        news[0].click(R.id.mainPropLayoutChannel)
        assertEquals(1, a.openedRoom())
        // the server refuses (an expired session): the stored channels still show
        AppPreferences(TestSupport.context).token = "expired"
        val b = openMain()
        b.window.decorView.click(R.id.tabbar_channels)
        // Refused calls leave no visible change to wait on, so the looper is drained in 25 steps
        // of 40 ms, about one second, before the rows are counted.
        repeat(25) { idle(); Thread.sleep(40) } // the refusals arrive
        assertEquals(3, b.frag().requireView().rows(R.id.channels_members_contacts_recyclerview, 3).size)
    }

    @Test
    fun groupChannelListSubscribesAndAddsOrIsRefused() {
        seeded()
        val a = openMain()
        val server = UserCase(TestSupport.context)
        // The first group belongs to the signed-in user, so subscribing and adding a channel are
        // allowed. In the second group, adding is refused with the no-permission dialog.
        for ((group, allowed) in listOf("Acme team" to true, "Other" to false)) {
            a.window.decorView.click(R.id.tabbar_home)
            a.frag().requireView().rows(R.id.home_chat_rooms_recyclerview, 8).first { it.text(R.id.line1) == group }.click(R.id.mainPropLayout)
            val chat = a.frag().requireView()
            // The click is repeated on every poll until the channels list is the current fragment.
            TestSupport.waitUntil { chat.click(R.id.constraintButtonChannel); a.frag() is ChannelsListFragment }
            val list = a.frag().requireView()
            if (allowed) {
                val rows = list.rows(R.id.channels_recyclerview, 2)
                assertEquals(listOf("#News", "#Tips"), rows.map { it.text(R.id.line1) })
                rows[1].click(R.id.switchSubscribeChannel)
                // Waits on the server's own record, so the switch must really have sent the
                // subscription and not just toggled.
                TestSupport.waitUntil { server.channels().execute().body()!!.data.channels.first { it.name == "Tips" }.user_subscribed }
            }
            list.click(R.id.btn_go_add_channel)
            val add = (a.frag() as AddChannelFragment).requireView()
            add.findViewById<EditText>(R.id.add_channel_title).setText("Plans")
            add.findViewById<EditText>(R.id.add_channel_description).setText("Next steps")
            add.click(R.id.btn_add_channel)
            if (allowed) TestSupport.waitUntil {
                (a.frag() as? ChannelsListFragment)?.requireView()?.rows(R.id.channels_recyclerview, 3)?.any { it.text(R.id.line1) == "#Plans" } == true
            } else TestSupport.waitUntil {
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == a.getString(R.string.channels_noPermissionChannel)
            }
        }
        // Exactly one channel named Plans exists after both attempts: the refused group created
        // none, and the description arrived intact.
        assertEquals("Next steps", server.channels().execute().body()!!.data.channels.single { it.name == "Plans" }.description)
    }
}
