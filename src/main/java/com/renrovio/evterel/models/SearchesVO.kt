/*
 * Wraps a single DataMessages value in a serializable holder under data.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class SearchesVO(
    var data: DataMessages
): Serializable
