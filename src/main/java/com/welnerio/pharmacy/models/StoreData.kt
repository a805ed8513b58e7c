/*
 * Holds one store's contact, address, image, coordinates and distance; it is Serializable so
 * StoreResponse can parcel it.
 */
package com.welnerio.pharmacy.models

import java.io.Serializable

data class StoreData(
    val name: String,
    val contact: String,
    val whatsappContact: String,
    val city: String,
    val state: String,
    val pincode: String,
    val url: String,
    val image: String,
    val lat: String,
    val lng: String,
    val distance: Double
) : Serializable
