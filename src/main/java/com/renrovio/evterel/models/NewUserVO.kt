/*
 * Collects sign-up data for a new user: email and password with a confirmation, name and surnames,
 * optional profile fields, a policy acceptance time and status as text, and chosen interest ids.
 */
package com.renrovio.evterel.models

/**
 * Every field has a default, so an empty instance can be built first and then filled in one field
 * at a time.
 */
class NewUserVO (
    var email: String = "",
    var password: String = "",
    var password_confirmation: String = "",
    var name: String = "",
    var surnames: String = "",
    var avatar: String? = "",
    var country: String? = "",
    var city: String? = "",
    var sector: String? = "",
    var job_title: String? = "",
    var professional_knowledge: String? = "",
    var company: String? = "",
    var private_policy_accepted_at: String = "",
    var public_status: String = "",
    var interest_ids: ArrayList<Int> = arrayListOf()
)
