/*
 * Holds the search criteria as required strings: full name, country, city, job title, sector,
 * knowledge and company.
 */
package com.renrovio.evterel.models

class SearchFilterParams (
    var full_name: String,
    var country: String,
    var city: String,
    var job_title: String,
    var sector: String,
    var professional_knowledge: String,
    var company: String
)
