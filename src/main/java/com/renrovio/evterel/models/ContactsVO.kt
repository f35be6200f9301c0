/*
 * Holds a list of AppUserVO users that is empty by default, in the same shape as
 * ContactsAppUserV0.
 */
package com.renrovio.evterel.models

class ContactsVO(var users: ArrayList<AppUserVO>) {
    constructor() : this(ArrayList<AppUserVO>())
}
