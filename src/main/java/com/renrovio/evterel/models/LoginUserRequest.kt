/*
 * Login fields; device_type defaults to 1 and the rest to empty strings.
 */
package com.renrovio.evterel.models

class LoginUserRequest (
        var email: String = "",
        var password: String = "",
        var push_id: String = "",
        var device_type: Int = 1,
        var locale: String = ""
)
