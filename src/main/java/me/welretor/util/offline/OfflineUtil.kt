/*
 * Reports whether the system's active network is connected.
 */
package me.welretor.util.offline

import android.content.Context
import android.net.ConnectivityManager

object OfflineUtil {

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, and == true turns that into false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
