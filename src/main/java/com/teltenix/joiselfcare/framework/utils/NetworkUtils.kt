/*
 * Reports connectivity by scanning every network that ConnectivityManager lists and returning true
 * if any Wi-Fi or mobile one is connected. Other types are ignored, and an empty list gives false.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {

    companion object {
        fun isNetworkAvailable(aContext: Context): Boolean {
            val conMgr = aContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = conMgr.getAllNetworkInfo()
            var isWifiAvail = false
            var isMobileAvail = false
            for (aNetInfo in netInfo) {
                if (aNetInfo.typeName == "WIFI") {
                    if (aNetInfo.isConnected()) {
                        isWifiAvail = true
                    }
                } else if (aNetInfo.typeName == "MOBILE") {
                    if (aNetInfo.isConnected()) {
                        isMobileAvail = true
                    }
                }
            }
            return isWifiAvail || isMobileAvail
        }
    }


}
