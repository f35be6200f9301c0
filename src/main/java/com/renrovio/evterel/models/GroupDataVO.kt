/*
 * Wraps group data and error strings, both defaulting to empty non-null values.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class GroupDataVO(
    var data: GroupsVO = GroupsVO(),
    var errors: ArrayList<String> = arrayListOf()
): Serializable
