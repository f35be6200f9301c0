/*
 * Wraps a mutable list of ChannelVO entries, empty by default.
 */
package com.renrovio.evterel.models

import java.util.ArrayList

class ChannelsVO(var channels:ArrayList<ChannelVO> = arrayListOf()){

}
