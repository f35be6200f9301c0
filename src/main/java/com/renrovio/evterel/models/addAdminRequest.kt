/*
 * Holds a single integer id, which is zero when no argument is given.
 */
package com.renrovio.evterel.models

class addAdminRequest (
    var id: Int = 0
)
