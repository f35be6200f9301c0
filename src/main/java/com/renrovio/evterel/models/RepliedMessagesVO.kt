/*
 * Holds a count together with the list of replied messages, which starts empty.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class RepliedMessagesVO (
    var count: Int = 0,
    var messages: MutableList<MessagesVO> = mutableListOf()
) : Serializable
