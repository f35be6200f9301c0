/*
 * One group with its chat room id and members; only avatar_url is nullable, and it defaults to
 * empty.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class GroupVO(
    var id: Int = 0,
    var name: String = "",
    var description: String = "",
    var avatar_url: String? = "",
    var chat_room_id: Int = 0,
    var members: ArrayList<MemberVO> = arrayListOf()
): Serializable
