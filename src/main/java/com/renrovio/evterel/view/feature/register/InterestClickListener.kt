/*
 * Callback for a click on an item, given its id and list position.
 */
package com.renrovio.evterel.view.feature.register

interface InterestClickListener {
    fun onClick(id: Int, position: Int)
}
