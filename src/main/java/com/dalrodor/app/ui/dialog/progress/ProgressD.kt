/*
 * Keeps one app-wide progress dialog in a singleton. showPD builds a non-cancelable
 * AnimatedProgressDialog on the activity's UI thread, dismissing any earlier one, and adds it
 * through a fragment transaction that tolerates state loss. Each such call also restarts a
 * main-thread timer that calls hidePD after MaxTime. hidePD dismisses the current dialog and
 * clears the reference, so the next show starts fresh.
 */
package com.dalrodor.app.ui.dialog.progress

import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentTransaction
import com.dalrodor.app.R
import com.dalrodor.app.ui.BaseActivity

object ProgressD {

    /**
     * Milliseconds, so the timeout hides a forgotten dialog after ten seconds.
     */
    private const val MaxTime = 10000
    private var mProgressDialog: AnimatedProgressDialog? = null
    private var mMessage: String? = null

    private var showCount= 0
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { hidePD() }
    /**
     * Resolves the string resource, which is the loading text by default, then delegates to the
     * String overload.
     */
    fun showPD(nContext: BaseActivity, messageId: Int = R.string.loading) {
        mMessage = nContext.resources.getString(messageId)
        showPD(nContext, mMessage)
    }
    fun showLoading(nContext: BaseActivity) {
        showPD(nContext, nContext.getString(R.string.loading))
    }

    fun showPD(nContext: BaseActivity?, message: String?) {

        // A repeat call with the same text while the dialog is visible changes nothing and does
        // not restart the timer; a new text replaces the dialog.
        if (mProgressDialog != null && mProgressDialog!!.isShowing && message == mMessage) return
        mMessage = message
        showCount++
        if (nContext == null) return
        nContext.runOnUiThread {
            try {
                // An earlier call's dialog, shown or still pending, is dismissed before it is replaced.
                mProgressDialog?.dismissAllowingStateLoss()
                mProgressDialog = AnimatedProgressDialog()

                mProgressDialog!!.setMessage(mMessage)
                mProgressDialog!!.setCancelable(false)


                val ft: FragmentTransaction = nContext.supportFragmentManager.beginTransaction()
                ft.add(mProgressDialog!!, "loading")
                ft.commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Safety timeout: hide the dialog if nobody does it in time; a newer show restarts it
        timeoutHandler.removeCallbacks(timeout)
        timeoutHandler.postDelayed(timeout, MaxTime.toLong())
    }

    fun hidePD() {
        showCount--
        try {
            if (mProgressDialog != null) {
                mProgressDialog!!.dismiss()
                mProgressDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun getmProgressDialog(): AnimatedProgressDialog?{
        return mProgressDialog
    }

    fun stopProgressDialog() {
        hidePD()

    }


}
