/*
 * Describes one member with profile, contact and chat details; it is Serializable, and every field
 * has a default, so MemberVO() builds an empty member.
 */
package com.renrovio.evterel.models

import java.io.Serializable

/**
 * Profile strings, is_contact and private_chatroom_id are nullable, and interests holds plain Int
 * values rather than InterestVO objects.
 */
class MemberVO (
        var id: Int = 0,
        var name: String = "",
        var surnames: String = "",
        var email: String = "",
        var hasApp: Boolean = false,
        var isSelected: Boolean = false,
        var avatar_url: String? = "",
        var role: String = "",
        var country: String? = "",
        var city: String? = "",
        var job_title: String? = "",
        var professional_knowledge: String? = "",
        var sector: String? = "",
        var company: String? = "",
        var public_status: String? = "",
        var interests: ArrayList<Int> = arrayListOf(),
        var is_contact: Boolean? = false,
        var private_chatroom_id: Int? = 0
): Serializable
