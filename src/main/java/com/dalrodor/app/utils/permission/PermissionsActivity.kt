package com.dalrodor.app.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.app.ActivityCompat

/**
 * A screen with no view of its own that requests Permissions.request from the system, showing the
 * rationale first where the system says to, and hands the answer to its handler.
 */
class PermissionsActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {

    private val asked by lazy { getSharedPreferences("permissions", MODE_PRIVATE) }

    /** Denied for good before this check: asked before, and no rationale may be shown. */
    private var blockedBefore = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = Permissions.request ?: return finish()
        val denied = Permissions.notGranted(this, request.permissions).toTypedArray()
        blockedBefore = denied.filterTo(ArrayList()) { asked.getBoolean(it, false) && !rationaleShown(it) }
        if (request.rationale != null && denied.any { rationaleShown(it) }) {
            AlertDialog.Builder(this)
                .setTitle(request.options.rationaleTitle)
                .setMessage(request.rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> ActivityCompat.requestPermissions(this, denied, 1) }
                .show()
        } else {
            ActivityCompat.requestPermissions(this, denied, 1)
        }
    }

    private fun rationaleShown(permission: String) =
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val request = Permissions.request ?: return finish()
        Permissions.request = null
        val edit = asked.edit()
        request.permissions.forEach { edit.putBoolean(it, true) }
        edit.apply()
        // Read from the system rather than grantResults, which is empty when the request was cut off.
        val denied = Permissions.notGranted(this, request.permissions)
        val handler = request.handler
        val blocked = denied.filterTo(ArrayList()) { it in blockedBefore }
        val justBlocked = denied.filterTo(ArrayList()) { it !in blocked && !rationaleShown(it) }
        finish()
        when {
            denied.isEmpty() -> handler.onGranted()
            blocked.isNotEmpty() && handler.onBlocked(this, blocked) -> Unit
            justBlocked.isNotEmpty() -> handler.onJustBlocked(this, justBlocked, denied)
            else -> handler.onDenied(this, denied)
        }
    }
}
