/*
 * Pairs a product id with a search keyword as one value.
 */
package com.welnerio.pharmacy.models

data class ProductParameterWithId(
        val product_id: Int,
        val search_keyword: String
)
