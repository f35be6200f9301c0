/*
 * Carries an entity type and id as two required, non-null, mutable strings.
 */
package com.renrovio.evterel.models

class EntityMuteRequest(
    var entity_type: String,
    var entity_id: String
)
