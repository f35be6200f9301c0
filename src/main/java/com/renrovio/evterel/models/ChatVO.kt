/*
 * Holds one chat_room, which defaults to a ChatRoomVO from that class's no-argument constructor,
 * and does not implement Serializable.
 */
package com.renrovio.evterel.models

class ChatVO(var chat_room: ChatRoomVO) {
    constructor() : this(ChatRoomVO())
}
