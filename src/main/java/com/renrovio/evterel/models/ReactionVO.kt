/*
 * Counts reactions per kind; each count can be null and starts at zero.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ReactionVO(
    var love: Int? = 0,
    var funny: Int? = 0,
    var curious: Int? = 0,
    var dislike: Int? = 0,
    var like: Int? = 0,
    var celebrate: Int? = 0
) : Serializable
