/*
 * ChatRoomsAdapter fires these on a row tap, passing a null position, or on an avatar tap.
 */
package com.renrovio.evterel.view.commons

import com.renrovio.evterel.models.ChatRoomVO

interface OnChatRoomSelectedListener {
    fun onChatRoomSelectedListener(chatRoom: ChatRoomVO, position: Int?)

    fun onPhotoSelectedListener(chatRoom: ChatRoomVO)
}
