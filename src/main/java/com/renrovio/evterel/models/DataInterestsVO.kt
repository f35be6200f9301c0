/*
 * Wraps a ListInterestsVO in data, with no no-argument constructor and no Serializable marker.
 */
package com.renrovio.evterel.models

class DataInterestsVO (var data: ListInterestsVO)
