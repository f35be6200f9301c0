/*
 * Receives taps on search results, with one overload for each result type.
 */
package com.renrovio.evterel.view.commons.adapters

import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.MessagesVO

interface SearchListener {
    fun onClick(search: ChatRoomVO)
    fun onClick(search: MessagesVO)
}
