/*
 * Describes one chat room with mutable fields for its ids, display text, owner, peer, members,
 * latest message and unread count, and for flags such as muted, contact_pending and isSelected.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ChatRoomVO(
    var id: Int,
    var channelId: Int,
    var title: String,
    var subtitle: String,
    var description: String?,
    var owner_entity_type: String,
    var owner_entity_id: Int,
    var peer_id: Int,
    var members_count: Int,
    var last_message: MessageVO?,
    var members: ArrayList<MemberVO>,
    var chat_room_avatar_url: String,
    var muted: Boolean,
    var unread_msgs: Int,
    var contact_pending: Boolean,
    var initiator_id: Int?,
    var contacted_id: Int?,
    var isSelected: Boolean
) : Serializable {
    /**
     * Sets ids and counts to zero, strings to empty, flags to false and members to an empty list,
     * and fills last_message with a fresh MessageVO, so even the nullable description,
     * last_message, initiator_id and contacted_id start non-null.
     */
    constructor() : this(
        0,
        0,
        "",
        "",
        "",
        "",
        0,
        0,
        0,
        MessageVO(),
        ArrayList<MemberVO>(),
        "",
        false,
        0,
        false,
        0,
        0,
        false
    )
}
