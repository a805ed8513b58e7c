/*
 * Groups the query string, page_id and api_version into one immutable value object.
 */
package com.welnerio.pharmacy.models

data class ProductParameter (
        val query: String,
        val page_id: Int,
        val api_version: String
)
