/*
 * Groups a list of MessagesVO with a list of chat rooms, and callers must supply both lists.
 */
package com.renrovio.evterel.models

class DataMessages(var msgs :  ArrayList<MessagesVO>, var chat_rooms : ArrayList<ChatRoomVO>)
