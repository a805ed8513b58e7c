/*
 * Groups a query, page id, coordinates and optional express-delivery flag.
 */
package com.welnerio.pharmacy.models

data class StoreParameter(
        val query: String,
        val page_id: Int,
        val lat: String,
        val lng: String,
        val is_express_delivery: Int?
)
