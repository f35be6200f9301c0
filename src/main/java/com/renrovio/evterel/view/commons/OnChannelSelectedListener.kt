/*
 * Callback that ChannelAdapter fires with the channel whose row was tapped.
 */
package com.renrovio.evterel.view.commons

import com.renrovio.evterel.models.ChannelVO

interface OnChannelSelectedListener {
    fun onChannelSelected(channel: ChannelVO)
}
