/*
 * Serializable channel record with a default for every field. It carries group, chat room,
 * subscription, mute and unread-count data.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ChannelVO(var id:Int = 0, var name: String = "", var description:String = "", var is_public:Boolean = false,
                var group_name:String = "", var group_id: Int = 0, var chat_room_id: Int = 0,
                var user_subscribed : Boolean = false, var muted:Boolean = false, var unread_msgs:Int = 0): Serializable {
}
