/*
 * Envelope pairing trending data with a list of error strings, each defaulting to a fresh
 * instance.
 */
package com.renrovio.evterel.models

import java.io.Serializable
import java.util.ArrayList

class UserTrendingsVO (
    var data: DataTrending = DataTrending(),
    var errors: ArrayList<String> = arrayListOf()
): Serializable
