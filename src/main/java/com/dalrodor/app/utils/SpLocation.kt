/*
 * Requests fine and coarse location permission as soon as an instance is built, showing a
 * rationale dialog titled Info. When the permission is granted, it reads the fused provider's last
 * known location and passes it to the callback. If the permission is denied or blocked, the flow
 * ends silently. get is just a factory for the constructor.
 */
package com.dalrodor.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.dalrodor.app.R
import com.dalrodor.app.utils.logger.Log
import com.dalrodor.app.utils.permission.PermissionHandler
import com.dalrodor.app.utils.permission.Permissions
import java.util.ArrayList

class SpLocation(
    private var mCntx: Activity,

    val mCallback:
        (Location) -> Unit

) {

    companion object {
        fun get(
            context: Activity, callback: (Location) -> Unit

        ) = SpLocation(context, callback)
    }

    /**
     * Declared above the init block so it is initialized before the permission check can call
     * locate.
     */
    private val client = LocationServices.getFusedLocationProviderClient(mCntx)

    init {
        Permissions.check(
            mCntx,
            arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
            mCntx.getString(R.string.askLoc),
            Permissions.Options().setRationaleDialogTitle("Info"),
            object : PermissionHandler {
                override fun onGranted() = locate()

                override fun onBlocked(context: Context, blockedList: ArrayList<String>): Boolean = false

                override fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {}

                override fun onJustBlocked(
                    context: Context,
                    justBlockedList: ArrayList<String>,
                    deniedPermissions: ArrayList<String>
                ) {}
            }
        )
    }

    /**
     * The lint check is suppressed because locate runs only from onGranted.
     */
    @SuppressLint("MissingPermission")
    private fun locate() {

        // With no cached fix the result is null, and a failed lookup has no result to read; either
        // way the callback is skipped.
        client.lastLocation
            .addOnCompleteListener(
                mCntx
            ) {
                if (!it.isSuccessful) return@addOnCompleteListener

                Log.e("Task=>>" + it.result?.toString())
                it.result?.let {

                    mCallback(it)
                }
            }
    }
}
