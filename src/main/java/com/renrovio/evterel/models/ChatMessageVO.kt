/*
 * Serializable wrapper around a single ChatMessages value, which has no default.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ChatMessageVO (var data:ChatMessages) : Serializable
