/*
 * Wraps a single integer version number as a parameter object.
 */
package com.welnerio.pharmacy.models

data class UpdateParameter(
        val version: Int
)
