/*
 * Holds app-wide values: the API base URL and host, a preference key name, a broadcast filter
 * name, sharing text and link, and coordinates. Members declared var can be reassigned at runtime;
 * const members cannot.
 */
package com.welnerio.pharmacy.constant

object Constants {
    var BASE_URL:String = "https://app.pharmacy.example/api/"
    const val HOSTNAME = "app.pharmacy.example"
    const val FIREBASE_TOKEN = "firebaseToken"
    /**
     * Both start at 0.0 until assigned.
     */
    var latitude:Double = 0.0
    var longitude:Double = 0.0
    var INTENT_FILTER_NO_INTERNET = "NoInternetConnectionFilter"
    var APP_SHARING_TEXT = "Save and Compare prices for Generic Medicines by Acme Health. Get alternate for branded medicines and locate a nearby store or order online.\nDownload the app\n"
    var APP_SHARING_LINK  = "https://share.example/app"
    var APP_REDIRECT_URL = "https://pharmacy.example/"
}
