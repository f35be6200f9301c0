/*
 * Pairs a ChatsVO payload with a list of error strings, and the no-argument constructor starts
 * both out empty.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ChatRoomDataVO(var data: ChatsVO, var errors: ArrayList<String>) : Serializable {
    constructor() : this(ChatsVO(), ArrayList<String>())
}
