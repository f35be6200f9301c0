/*
 * Callback that ChannelAdapter fires with a channel's room id and its subscription switch state.
 */
package com.renrovio.evterel.view.commons

interface OnChannelSubscribeListener {
    fun onChannelSubscribe(idChannel:String, subscribe:Boolean)
}
