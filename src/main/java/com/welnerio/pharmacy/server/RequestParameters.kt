/*
 * Builds the headers and request bodies that callers pass to RequestInterface. Device facts come
 * from Android secure settings, the package manager and the build SDK level. The push token is
 * read from ApplicationSession under Constants.FIREBASE_TOKEN. Product and store parameters just
 * wrap the caller's arguments.
 */
package com.welnerio.pharmacy.server

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.welnerio.pharmacy.app.ApplicationSession
import com.welnerio.pharmacy.constant.AppUtils
import com.welnerio.pharmacy.constant.Constants
import com.welnerio.pharmacy.models.InfoParameter
import com.welnerio.pharmacy.models.ProductParameter
import com.welnerio.pharmacy.models.ProductParameterWithId
import com.welnerio.pharmacy.models.StoreParameter

import java.util.HashMap
import java.util.TimeZone

object RequestParameters {
    private fun getDeviceID(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * If the package lookup throws, version stays empty and the stack trace is printed. Either
     * way, the result passes through AppUtils.appValidateString with an empty string as its second
     * argument.
     */
    fun getDeviceCurrentVersion(context: Context): String {
        var version: String? = ""
        try {
            version = context.packageManager
                .getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return AppUtils.appValidateString(version, "")
    }


    private fun getFireBaseToken(): String {
        return ApplicationSession.getString(Constants.FIREBASE_TOKEN)
    }

    private fun getOSVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    fun getHeaderParameter(context: Context): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["Content-Type"] = "application/json"
        // Uses the short standard-time name, so for a zone like America/New_York the header is EST
        // even while daylight saving is in effect.
        val displayName = TimeZone.getDefault()
            .getDisplayName(/* daylightTime= */ false, TimeZone.SHORT)
        map["timezone"] = displayName
        return map
    }

    /**
     * Gathers the device fields for the info call. device_os is always Android, and os_version is
     * the SDK level as text, for example "29".
     */
    fun getInfoParameter(context: Context): InfoParameter {
        return InfoParameter(
            device_id = getDeviceID(context),
            device_os = getDeviceType(),
            gcm_id = getFireBaseToken(),
            app_version = getDeviceCurrentVersion(context),
            os_version = getOSVersion()
        )
    }

    fun getProductParameters(query: String, pageNo: Int): ProductParameter {
        // Every product query is sent with api_version "v2".
        return ProductParameter(query = query, page_id = pageNo, api_version = "v2")
    }

    fun getStoreParameters(
        query: String,
        pageNo: Int,
        lat: String,
        lng: String,
        isExpressDelivery: Boolean
    ): StoreParameter {
        // The last argument is 1 for express delivery and null otherwise. The Gson instance in
        // ApiClient is built without serializeNulls, so a null field is left out of the JSON body.
        return StoreParameter(
            query,
            pageNo,
            lat,
            lng,
            if (isExpressDelivery) 1 else null
        )
    }

    fun getProductById(productId: Int, searchKeyword: String): ProductParameterWithId {
        return ProductParameterWithId(productId, searchKeyword)
    }


    private fun getDeviceType(): String {
        return "Android"
    }
}
