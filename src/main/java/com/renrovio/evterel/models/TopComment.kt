/*
 * Comment record holding rich and plain body text, timestamp text and chat room id.
 */
package com.renrovio.evterel.models

data class TopComment (
        var id: Int = 0,
        var body: String = "",
        var plain_body: String = "",
        var created_at: String = "",
        var chat_room_id: Int = 0

)
