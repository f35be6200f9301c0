/*
 * Wraps one ChatRoomVO as chat_room, and the no-argument constructor supplies a room with every
 * field filled by its defaults.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ChatRoomVOResponse(var chat_room: ChatRoomVO) : Serializable {
    constructor() : this(ChatRoomVO())
}
