/*
 * Bundles search filters, selected interest ids and the page number, which is kept as a string.
 */
package com.renrovio.evterel.models

class RequestFilterParams (
     var search_params: SearchFilterParams,
     var interest_ids: ArrayList<Int>,
     var page: String
)
