/*
 * Pairs a ContactsAppUserV0 user list with a list of error strings, and both start empty when the
 * class is built without arguments.
 */
package com.renrovio.evterel.models

import java.io.Serializable

class ContactsAppUserDataV0(var data: ContactsAppUserV0, var errors: ArrayList<String>) :
    Serializable {
    constructor() : this(ContactsAppUserV0(), ArrayList<String>())
}
