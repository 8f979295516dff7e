package com.dalrodor.app.utils.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

object Permissions {

    class Options {
        internal var rationaleTitle: String? = null

        fun setRationaleDialogTitle(title: String) = apply { rationaleTitle = title }
    }

    internal class Request(
        val permissions: Array<String>,
        val rationale: String?,
        val options: Options,
        val handler: PermissionHandler
    )

    /** The check that PermissionsActivity answers; there is one at a time. */
    internal var request: Request? = null

    internal fun notGranted(context: Context, permissions: Array<String>) = permissions.filterTo(ArrayList()) {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Calls onGranted at once when everything is granted; otherwise PermissionsActivity asks the
     * system, and receives its answer for the handler.
     */
    fun check(
        context: Context,
        permissions: Array<String>,
        rationale: String?,
        options: Options?,
        handler: PermissionHandler
    ) {
        if (notGranted(context, permissions).isEmpty()) {
            handler.onGranted()
            return
        }
        request = Request(permissions, rationale, options ?: Options(), handler)
        context.startActivity(
            Intent(context, PermissionsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
