/*
 * Pairs a ContactsVO user list with a list of error strings, and the no-argument constructor makes
 * both empty.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ContactsDataVO(var data: ContactsVO, var errors: ArrayList<String>) : Serializable {
    constructor() : this(ContactsVO(), ArrayList<String>())
}
