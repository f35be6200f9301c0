/*
 * Serializable user profile in which every field has a default, so it can be built with no
 * arguments. The id starts at 0 and interests start empty, while the nullable text fields start as
 * empty strings, not null.
 */
package com.renrovio.evterel.models

import java.io.Serializable
import java.util.ArrayList

class AppUserVO(var id:Int = 0, var name: String = "", var surnames:String? = "", var email:String = "", var password:String = "",
                var avatar_url: String?= "", var country:String? = "", var city:String? = "", var job_title:String? = "", var professional_knowledge:String? = "",
                var company: String? = "",var sector: String? = "", var public_status: String? = "",
                var interests: ArrayList<Int> = arrayListOf(), var token: String = "", var muted: Boolean = false, var is_contact: Boolean? = false): Serializable
