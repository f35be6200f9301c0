/*
 * Holds a required message type plus nullable attachment, parent id and body.
 */
package com.renrovio.evterel.models

class FileRequest(
    var message_type: String,
    var attachment: Attachment?,
    var parent_id: Int?,
    var body: String?
)
