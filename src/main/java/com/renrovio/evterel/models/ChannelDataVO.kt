/*
 * Serializable wrapper pairing channel data with a list of error strings, both empty by default.
 */
package com.renrovio.evterel.models

import java.io.Serializable
import java.util.ArrayList

class ChannelDataVO(var data: ChannelsVO = ChannelsVO() , var errors: ArrayList<String> = arrayListOf()): Serializable {

}
