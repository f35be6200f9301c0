/*
 * Wraps a ListMemberVO under data, defaulting to an empty one.
 */
package com.renrovio.evterel.models

class ListDataMemberVO(
    var data: ListMemberVO = ListMemberVO()
)
