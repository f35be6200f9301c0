/*
 * Carries the single reason text for a user report, which starts empty.
 */
package com.renrovio.evterel.models

class ReportUserReason (
    var reason: String = ""
)
