/*
 * Checks three AppPreferences and Utils behaviours. The first is the one-shot firstTime flag and
 * how logout treats it. The second is clearing one channel's unread count inside the stored JSON
 * list of channels. The third is Utils.isNetworkConnected depending on the network's capabilities.
 */
package com.renrovio.evterel.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    /**
     * Robolectric gives each test fresh shared preferences, so firstTime starts out true in every
     * test.
     */
    private val prefs = AppPreferences(TestSupport.context)

    @Test
    fun firstTimeReadsTrueOnceAndStaysFalseAfterLogout() {
        assertTrue(prefs.firstTime)
        assertFalse(prefs.firstTime)
        prefs.token = "t"
        // Logout clears the token to an empty string but leaves firstTime false.
        prefs.logout()
        assertEquals("", prefs.token)
        assertFalse(prefs.firstTime)
    }

    @Test
    fun updateUnreadMsgsClearsOnlyThatChannel() {
        prefs.channels = Gson().toJson(listOf(ChannelVO(1, chat_room_id = 11, unread_msgs = 3), ChannelVO(2, chat_room_id = 14, unread_msgs = 5)))
        // The argument is a chat_room_id. 11 matches the first channel, so the counts 3 and 5
        // become 0 and 5.
        prefs.updateUnreadMsgs(11)
        // The TypeToken keeps the element type, so Gson builds ChannelVO objects rather than maps.
        val stored: List<ChannelVO> = Gson().fromJson(prefs.channels, object : TypeToken<List<ChannelVO>>() {}.type)
        assertEquals(listOf(0, 5), stored.map { it.unread_msgs })
    }

    @Test
    fun networkCountsOnlyWhenValidated() {
        val cm = TestSupport.context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // An internet capability without validation must not count as connected.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        assertFalse(Utils.isNetworkConnected(TestSupport.context))
        // After TestSupport.start() the check passes, and stopping what start returned does not
        // change that.
        TestSupport.start().stop()
        assertTrue(Utils.isNetworkConnected(TestSupport.context))
    }
}
