/*
 * Holds one ChatRoomVOResponse in data, and the no-argument constructor builds a default one so
 * that data is never null.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ChatRoomResponse(var data: ChatRoomVOResponse) : Serializable {
    constructor() : this(ChatRoomVOResponse())
}
