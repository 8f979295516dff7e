/*
 * Robolectric tests that drive Permissions.check and PermissionsActivity to each PermissionHandler
 * outcome, using a recording handler and the rationale flag set on the package manager shadow
 * before and after the simulated answer. The checks must run in this order: the activity's
 * preferences remember which permissions were asked, and the blocked cases depend on earlier
 * checks having set that.
 */
package com.dalrodor.app.utils.permission

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val calls = ArrayList<String>()
    /**
     * Becomes the return value of onBlocked; false lets the result fall through to onDenied.
     */
    private var blockedHandled = false
    private val handler = object : PermissionHandler {
        override fun onGranted() {
            calls += "granted"
        }

        override fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {
            calls += "denied"
        }

        override fun onBlocked(context: Context, blockedList: ArrayList<String>): Boolean {
            calls += "blocked"
            return blockedHandled
        }

        override fun onJustBlocked(context: Context, justBlockedList: ArrayList<String>, deniedPermissions: ArrayList<String>) {
            calls += "justBlocked"
        }
    }

    private fun rationale(show: Boolean) =
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, show)

    /** Checks, lets PermissionsActivity ask, and answers with a denial. */
    private fun checkAndDeny(rationaleBefore: Boolean, rationaleAfter: Boolean): List<String> {
        calls.clear()
        rationale(rationaleBefore)
        Permissions.check(app, arrayOf(ACCESS_FINE_LOCATION), "why", Permissions.Options().setRationaleDialogTitle("Info"), handler)
        val ask = Robolectric.buildActivity(PermissionsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        if (rationaleBefore) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Info", shadowOf(dialog).title)
            assertEquals("why", shadowOf(dialog).message)
            assertNull(shadowOf(ask).lastRequestedPermission)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(ACCESS_FINE_LOCATION), shadowOf(ask).lastRequestedPermission.requestedPermissions.toList())
        // The rationale flag after the answer stands for what the system reports once the user has
        // denied; the -1 result is ignored, since the activity rereads the grants.
        rationale(rationaleAfter)
        ask.onRequestPermissionsResult(1, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(-1))
        return calls
    }

    @Test
    fun eachOutcomeReachesItsOwnHandlerCall() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Already granted: onGranted runs at once and no activity starts.
        Permissions.check(app, arrayOf(ACCESS_FINE_LOCATION), null, null, handler)
        assertEquals(listOf("granted"), calls)
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        assertEquals(listOf("denied"), checkAndDeny(rationaleBefore = true, rationaleAfter = true))
        // A rationale shown before the answer but not after it means the user has just chosen not
        // to be asked again.
        assertEquals(listOf("justBlocked"), checkAndDeny(rationaleBefore = true, rationaleAfter = false))
        // A permission asked earlier with no rationale counts as blocked before the check;
        // onBlocked returns false, so the result falls through to onDenied, because nothing is
        // newly blocked.
        assertEquals(listOf("blocked", "denied"), checkAndDeny(rationaleBefore = false, rationaleAfter = false))
        blockedHandled = true
        assertEquals(listOf("blocked"), checkAndDeny(rationaleBefore = false, rationaleAfter = false))
    }
}
