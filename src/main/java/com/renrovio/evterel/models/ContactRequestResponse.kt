/*
 * Carries a single string in data, with no default value and no no-argument constructor.
 */
package com.renrovio.evterel.models

class ContactRequestResponse(
    var data: String
)
