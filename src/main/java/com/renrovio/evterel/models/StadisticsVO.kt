/*
 * Groups message statistics: a total count plus optional reaction and reply breakdowns, which are
 * null by default.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class StadisticsVO (
    var messages_count: Int = 0,
    var messages_reactions: MessagesReactionsVO? = null,
    var replied_messages: RepliedMessagesVO? = null
) : Serializable
