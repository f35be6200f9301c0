/*
 * Holds a total reaction count along with the list of messages paired with their reactions.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class MessagesReactionsVO(
    var reactions_count : Int = 0,
    var messages: MutableList<MessagesWithReactionsVO> = mutableListOf()
) : Serializable{
}
