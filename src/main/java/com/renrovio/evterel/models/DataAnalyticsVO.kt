/*
 * Wraps an optional AnalyticsVO, and the no-argument constructor sets data to null, so every
 * reader must handle its absence.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class DataAnalyticsVO(var data: AnalyticsVO?) : Serializable {
    constructor() : this(null)
}
