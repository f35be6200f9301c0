/*
 * Plain holder for an attachment's optional name, its file string and its content type.
 */
package com.renrovio.evterel.models

class Attachment(
    var name: String?,
    var file: String,
    var content_type: String
)
