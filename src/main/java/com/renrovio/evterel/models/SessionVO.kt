/*
 * Holds the session token as a string, which stays empty until it is assigned.
 */
package com.renrovio.evterel.models

class SessionVO (
    var token: String = ""
)
