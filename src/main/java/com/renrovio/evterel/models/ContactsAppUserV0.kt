/*
 * Holds a mutable list of AppUserVO entries that starts empty when the class is built without
 * arguments.
 */
package com.renrovio.evterel.models

class ContactsAppUserV0(var users: ArrayList<AppUserVO>) {
    constructor() : this(ArrayList<AppUserVO>())
}
