/*
 * Callback that ChannelMenuAdapter fires with the channel whose menu row was tapped.
 */
package com.renrovio.evterel.view.commons

import com.renrovio.evterel.models.ChannelVO

interface OnChannelRoomSelectedListener {
    fun onChannelRoomSelectedListener(channel: ChannelVO)
}
