/*
 * Holds one chat message: its text, an optional attachment URL, its reaction total, the author,
 * the chat room and the creation time as text.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class MessagesVO(
    var id: Int,
    var body: String,
    var reactions_count: Int,
    var attachment_url: String? = null,
    var app_user_id: Int,
    var created_at: String,
    var chat_room_id: Int
) : Serializable
