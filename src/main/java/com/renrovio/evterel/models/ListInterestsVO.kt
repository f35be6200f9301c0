/*
 * Exposes interests as a read-only List, defaulting to an empty ArrayList.
 */
package com.renrovio.evterel.models

class ListInterestsVO(
    var interests: List<InterestVO> = arrayListOf()
)
