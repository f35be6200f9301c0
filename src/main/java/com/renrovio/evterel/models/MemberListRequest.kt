/*
 * Holds member entries as strings, defaulting to an empty list.
 */
package com.renrovio.evterel.models

class MemberListRequest(
    var members: ArrayList<String> = arrayListOf()
)
