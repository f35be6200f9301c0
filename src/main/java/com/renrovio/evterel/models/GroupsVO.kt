/*
 * Holds a list of groups, empty by default rather than null.
 */
package com.renrovio.evterel.models

class GroupsVO(
    var groups: ArrayList<GroupVO> = arrayListOf()
)
