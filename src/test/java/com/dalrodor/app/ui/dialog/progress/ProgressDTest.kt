/*
 * Robolectric tests of how ProgressD shows, reuses and hides its AnimatedProgressDialog on a
 * HomeActivity built for each test; idle advances the main looper so that fragment transactions
 * and the delayed auto-hide run before the asserts.
 */
package com.dalrodor.app.ui.dialog.progress

import android.os.Looper
import android.widget.TextView
import com.dalrodor.app.R
import com.dalrodor.app.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProgressDTest {

    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * A zero-second idle still runs everything already due, such as the pending fragment commit.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun show(): AnimatedProgressDialog {
        ProgressD.showPD(home)
        idle()
        return ProgressD.getmProgressDialog()!!
    }

    @Test
    fun showsTheLoadingMessageOnceUntilHidden() {
        val dialog = show()
        assertTrue(dialog.isShowing)
        val message = dialog.dialog.findViewById<TextView>(R.id.progressMessage).text
        assertEquals(home.getString(R.string.loading), message)
        // Showing again with the same loading text keeps the dialog already up instead of adding
        // another.
        ProgressD.showPD(home, home.getString(R.string.loading))
        idle()
        assertSame(dialog, ProgressD.getmProgressDialog())
        ProgressD.hidePD()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(ProgressD.getmProgressDialog())
    }

    @Test
    fun aNewMessageReplacesTheDialogAndOneHideClosesIt() {
        // Two messages in a row, then a single hide, must leave no fragment behind.
        ProgressD.showPD(home, "a")
        ProgressD.showPD(home, "b")
        idle()
        ProgressD.hidePD()
        idle()
        assertTrue(home.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun hidesItselfAfterTenSeconds() {
        val dialog = show()
        // The auto-hide is due at ten seconds: nine leaves the dialog up, and one more second
        // closes it.
        idle(9)
        assertTrue(dialog.isShowing)
        idle(1)
        assertFalse(dialog.isShowing)
    }
}
