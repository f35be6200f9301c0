/*
 * Callback through which a TendencesAdapter row reports the tapped channel.
 */
package com.renrovio.evterel.view.commons.adapters

import com.renrovio.evterel.models.TendencyChannel

interface TendencesListener {
    fun onClick(tendency: TendencyChannel)
}
