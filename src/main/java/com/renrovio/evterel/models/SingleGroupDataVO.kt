/*
 * Pairs a group payload with a list of error strings; both start as fresh empty values.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class SingleGroupDataVO(
    var data: SingleGroupVO = SingleGroupVO(),
    var errors: ArrayList<String> = arrayListOf()
) : Serializable
