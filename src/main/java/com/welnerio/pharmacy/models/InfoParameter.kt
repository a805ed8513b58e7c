/*
 * Groups five device and app identification strings into one immutable value object.
 */
package com.welnerio.pharmacy.models

data class InfoParameter(
        val device_id: String,
        val device_os: String,
        val gcm_id: String,
        val app_version: String,
        val os_version: String
)
