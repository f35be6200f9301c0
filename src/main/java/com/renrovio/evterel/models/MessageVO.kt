/*
 * A Serializable message with id, body and created_at text, each non-null by default.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class MessageVO(
    var id: Int = 0,
    var body: String = "",
    var created_at: String = ""
): Serializable
