/*
 * Holds chat room memberships as a MemberVO list, empty by default.
 */
package com.renrovio.evterel.models

class ListMemberVO(
        var chat_room_memberships : ArrayList<MemberVO> = arrayListOf()
)
