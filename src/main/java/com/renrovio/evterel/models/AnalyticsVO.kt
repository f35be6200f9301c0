/*
 * Serializable pairing of optional StadisticsVO analytics with a required status string.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class AnalyticsVO(var analytics: StadisticsVO? = null, var status: String) : Serializable
