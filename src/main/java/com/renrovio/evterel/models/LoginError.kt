/*
 * Holds a required list of error strings behind an immutable reference.
 */
package com.renrovio.evterel.models

class LoginError(
    val errors: List<String>
)
