/*
 * Reports whether the device has a usable network connection, and shows NoInternetDialog when it
 * does not and the caller asks for it.
 */
package com.welnerio.pharmacy.server

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

import com.welnerio.pharmacy.customeview.NoInternetDialog

object ConnectionDetector {
    fun isConnectedToInternet(context: Context, showDialog: Boolean): Boolean {
        var isInternetAvailable = false
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager != null) {
            // On API 23 and above only the active network is checked, and only cellular or Wi-Fi
            // transport counts. When an active network exists, the answer is returned here
            // directly, so no dialog is shown even if the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without an active network, fall through to the dialog below
                val network = connectivityManager.activeNetwork
                if (network != null) {
                    val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
                    return when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        else -> false
                    }
                }
            } else {
                // Before API 23, every network the manager reports is scanned, and the first one
                // in CONNECTED state is enough.
                for (networkInfo in connectivityManager.allNetworkInfo) {
                    if (networkInfo.state == NetworkInfo.State.CONNECTED) {
                        isInternetAvailable = true
                        break
                    }
                }
            }


        }
        // Reached when the manager is missing, when there is no active network on API 23 and
        // above, or after the older scan.
        if (!isInternetAvailable && showDialog) {
            NoInternetDialog(context).show()
        }
        return isInternetAvailable
    }

}
