/*
 * Pairs one message with its reaction counts per kind, and both parts are serializable.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class MessagesWithReactionsVO(
    var message: MessagesVO,
    var reactions: ReactionVO
) : Serializable
