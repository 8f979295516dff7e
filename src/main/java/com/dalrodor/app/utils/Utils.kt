/*
 * Stateless helpers; isOnline reports false when ConnectivityManager has no active network, and
 * otherwise reports its connected state.
 */
package com.dalrodor.app.utils

import android.content.Context
import android.net.ConnectivityManager

object Utils {

    /**
     * True when the active network is connected.
     */
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
