/*
 * Every field except isActive, which defaults to false, must be given at construction.
 */
package com.renrovio.evterel.models

class InterestVO (
    var id: Int,
    var name: String,
    var emoji: String,
    var interest_type: String,
    var isActive: Boolean = false
)
