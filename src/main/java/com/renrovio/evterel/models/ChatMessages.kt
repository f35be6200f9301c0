/*
 * Wraps a single MessagesVO in a mutable chat_message property and has no no-argument constructor.
 */
package com.renrovio.evterel.models

class ChatMessages(
    var chat_message : MessagesVO)
