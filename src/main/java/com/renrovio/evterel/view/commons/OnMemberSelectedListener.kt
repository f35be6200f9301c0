/*
 * Callbacks for a member being chosen, added as a contact or having the photo picked, and for
 * sharing a name.
 */
package com.renrovio.evterel.view.commons

import com.renrovio.evterel.models.MemberVO

interface OnMemberSelectedListener {
    fun onMemberSelectedListener(member: MemberVO)
    fun onShareSelectedListener(name:String)
    fun onAddContactListener(member: MemberVO)

    fun onPhotoSelectedListener(member: MemberVO)
}
