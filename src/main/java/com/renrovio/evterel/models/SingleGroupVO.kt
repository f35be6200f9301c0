/*
 * Wraps one GroupVO, which is created fresh by default so it is never null.
 */
package com.renrovio.evterel.models

class SingleGroupVO (
    var group: GroupVO = GroupVO()
)
