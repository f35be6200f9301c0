/*
 * Bridges JavaScript in a WebView to the app: open_channel parses a channel sent as JSON, copies
 * its chat room id, id, name (prefixed with "#") and description into a new Channel-owned chat
 * room, and opens a ChatFragment for it through MainActivity.
 */
package com.renrovio.evterel.utils

import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.view.feature.chat.ChatFragment

class JSInterface(private val activity: MainActivity) {

    @JavascriptInterface
    fun open_channel(json:String) {
        val channelVO = Gson().fromJson(json, ChannelVO::class.java)
        val chatroom = ChatRoomVO()
        chatroom.id = channelVO.chat_room_id
        chatroom.channelId = channelVO.id
        chatroom.title = "#" + channelVO.name
        chatroom.description = channelVO.description
        chatroom.owner_entity_type = "Channel"
        activity.addFragment(
            ChatFragment.newInstance(chatroom, activity.listener))
    }
}
