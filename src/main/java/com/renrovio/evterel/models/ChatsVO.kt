/*
 * Holds a mutable list of chat rooms that starts empty when the class is built without arguments.
 */
package com.renrovio.evterel.models

class ChatsVO(var chat_rooms: ArrayList<ChatRoomVO>) {
    constructor() : this(ArrayList<ChatRoomVO>())
}
