/*
 * Serializable wrapper pairing chat data with a list of error strings, both empty by default.
 */
package com.renrovio.evterel.models

import java.io.Serializable
import java.util.ArrayList

class ChatDataVO (var data: ChatVO = ChatVO(), var errors: ArrayList<String> = arrayListOf()): Serializable
