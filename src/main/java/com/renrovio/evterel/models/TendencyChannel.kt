/*
 * Mutable channel record with its group, chat room and subscription flag; every field has a
 * default, so it can be built with no arguments.
 */
package com.renrovio.evterel.models

data class TendencyChannel (
        var id: Int = 0,
        var name: String = "",
        var description: String = "",
        var is_public: Boolean = false,
        var group_name:String = "",
        var group_id: Int = 0,
        var chat_room_id: Int = 0,
        var user_subscribed: Boolean = false
)
