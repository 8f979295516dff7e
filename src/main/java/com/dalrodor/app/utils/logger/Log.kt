package com.dalrodor.app.utils.logger

/**
 * The app's logger; every form writes to android.util.Log. Messages may be null, such as a
 * WebView's url before its first load.
 */
object Log {

    private const val TAG = "DalroDor"

    fun e(msg: String?) = e(TAG, msg)

    fun e(tag: String, msg: String?) {
        android.util.Log.e(tag, msg.toString())
    }

    fun i(tag: String, msg: String?) {
        android.util.Log.i(tag, msg.toString())
    }

    fun oldLog(tag: String, msg: String?) {
        android.util.Log.d(tag, msg.toString())
    }
}
