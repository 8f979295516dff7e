package com.dalrodor.app.utils.permission

import android.content.Context
import java.util.ArrayList

/**
 * Hears how a Permissions.check ended; exactly one of these is called for each check.
 */
interface PermissionHandler {

    /** Everything asked for is granted. */
    fun onGranted()

    /** Something is denied, but may be asked again. */
    fun onDenied(context: Context, deniedPermissions: ArrayList<String>)

    /**
     * Something had been denied for good before this check. Returning false treats the result
     * as denied.
     */
    fun onBlocked(context: Context, blockedList: ArrayList<String>): Boolean

    /** Something was just denied for good. */
    fun onJustBlocked(context: Context, justBlockedList: ArrayList<String>, deniedPermissions: ArrayList<String>)
}
