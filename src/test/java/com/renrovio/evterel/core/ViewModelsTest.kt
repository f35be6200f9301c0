/*
 * Drives four view models against the seeded server from startSeeded, which runs before every
 * test. Each test reads back what a view model publishes: LiveData values, listener callbacks,
 * stored preferences, or a fresh server query. Every test signs in first, because requests made
 * with a token the server refuses end differently. Asynchronous results are awaited with
 * TestSupport.waitUntil on the value that marks completion.
 */
package com.renrovio.evterel.core

import android.os.Looper
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.TestSupport.context
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.models.EntityMuteRequest
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.channels.channelslist.ChannelsListViewModel
import com.renrovio.evterel.view.feature.chat.ChatViewModel
import com.renrovio.evterel.view.feature.group.GroupChatViewModel
import com.renrovio.evterel.view.feature.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    /**
     * Given to view models that need a no-internet listener; it throws, so a test that reaches the
     * offline path fails instead of showing a dialog.
     */
    private val noNet = object : EvterelApplication.OnNoInternetListener { override fun showDialog() = error("no network") }

    @Before
    fun seed() { TestSupport.startSeeded() }

    @Test
    fun getAnalyticsStoresTrendsAndStatisticsAndFinishesOnce() {
        TestSupport.signIn("ana@example.com")
        var finished = 0
        HomeViewModel(noNet, context).getAnalytics(object : HomeViewModel.TendencesListener { override fun onFinish() { finished++ } })
        TestSupport.waitUntil { finished > 0 }
        // After the first onFinish, the sleep and the main-looper drain let any later callback
        // arrive, so the count of exactly one means something.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, finished)
        val prefs = AppPreferences(context)
        assertEquals(listOf("News"), prefs.tendencyChannels.map { it.name })
        assertEquals(listOf(1, 3), prefs.topComments.map { it.id })
        assertEquals("<p>Welcome to the team chat</p>", prefs.topComments[0].body)
        assertEquals(2, prefs.analytics.analytics!!.messages_count)
    }

    @Test
    fun channelDeleteRefusedForMemberAllowedForOwner() {
        TestSupport.signIn("carla@example.com", "secret3")
        val member = ChatViewModel(noNet, context)
        member.channel_delete("1")
        TestSupport.waitUntil { member.isDeleted().value != null }
        assertEquals(Utils.NO_PERMISSION, member.isDeleted().value)

        TestSupport.signIn("ana@example.com")
        val owner = ChatViewModel(noNet, context)
        owner.channel_delete("1")
        TestSupport.waitUntil { owner.isDeleted().value != null }
        assertEquals(Utils.OK, owner.isDeleted().value)
        // Confirmed on the server itself: after the owner's delete, the signed-in user's channel
        // list is empty.
        assertEquals(0, UserCase(context).channels().execute().body()!!.data.channels.size)
    }

    @Test
    fun channelSubscriptionReportsWhetherTheServerTookIt() {
        TestSupport.signIn("ana@example.com")
        val states = listOf("valid", "expired").map { session ->
            if (session == "expired") AppPreferences(context).token = session
            val vm = ChannelsListViewModel(context)
            vm.subscribe_channel("11", false)
            TestSupport.waitUntil { vm.subscribeToChannel.value != null }
            vm.subscribeToChannel.value
        }
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun muteAndUnmuteReportTheNewStateAndReachTheServer() {
        TestSupport.signIn("ana@example.com")
        val states = ArrayList<Boolean>()
        // Fetches room 10 from the server on every call, so the asserts check server state and not
        // just the listener's report.
        val mutedOnServer = { UserCase(context).chat_rooms().execute().body()!!.data.chat_rooms.first { it.id == 10 }.muted }
        val vm = GroupChatViewModel(noNet, context)
        val listener = object : GroupChatViewModel.MuteUnmuteListener {
            override fun onResponse(isMuted: Boolean) { states.add(isMuted) }
            override fun onFailure() = error("failed")
        }
        vm.muteChatroom(EntityMuteRequest("ChatRoom", "10"), listener)
        TestSupport.waitUntil { states.size == 1 }
        assertEquals(true, mutedOnServer())
        vm.unmuteChatroom("ChatRoom", "10", listener)
        TestSupport.waitUntil { states.size == 2 }
        assertEquals(listOf(true, false), states)
        assertEquals(false, mutedOnServer())
    }
}
