/*
 * Envelope pairing user data with a list of error strings, each defaulting to a fresh instance.
 */
package com.renrovio.evterel.models

import java.io.Serializable
import java.util.ArrayList

class UserVO (
        var data: DataUserVO = DataUserVO(),
        var errors: ArrayList<String> = arrayListOf()
): Serializable
