/*
 * Robolectric tests of the rating prompt as HomeActivity shows it at launch. Each test launches
 * the activity many times, so the launch count and never flag carry over in preferences from one
 * launch to the next, and the tests drive the shown dialog through its rating bar, buttons and
 * started intents.
 */
package com.dalrodor.app.ui.dialog

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import com.dalrodor.app.R
import com.dalrodor.app.ui.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {

    private lateinit var home: HomeActivity

    /** Launches HomeActivity [times] times; gives the prompt if the last launch showed one. */
    private fun launch(times: Int = 5): RatingDialog? {
        // getShownDialogs keeps every dialog shown so far in the test, so earlier ones are
        // dropped; singleOrNull returns null unless exactly one new prompt appeared during these
        // launches.
        val shown = ShadowDialog.getShownDialogs().size
        repeat(times) { home = Robolectric.buildActivity(HomeActivity::class.java).setup().get() }
        return ShadowDialog.getShownDialogs().drop(shown).singleOrNull() as RatingDialog?
    }

    private fun RatingDialog.click(id: Int) = findViewById<View>(id).performClick()

    private fun RatingDialog.rate(stars: Float) {
        // Setting the rating in code still fires the bar's change listener, which is what
        // RatingDialog acts on.
        findViewById<RatingBar>(R.id.ratingBar).rating = stars
    }

    @Test
    fun lowRatingSendsTheFeedbackByEmail() {
        // Four launches only count; the fifth is the first to show the prompt.
        assertNull(launch(4))
        val prompt = launch(1)!!
        assertTrue(prompt.isShowing)
        prompt.rate(2f)
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.formLay).visibility)
        // Submitting with no text is turned back at the field, so no activity starts.
        prompt.click(R.id.formSubmit)
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(prompt.isShowing)

        prompt.findViewById<EditText>(R.id.formFeedback).setText("too windy")
        prompt.click(R.id.formSubmit)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(home.getString(R.string.sendEmail), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("too windy", email.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("DalroDor", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertArrayEquals(arrayOf("support@apps.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertFalse(prompt.isShowing)
        // Sending feedback set the never flag, so five more launches show nothing.
        assertNull(launch())
    }

    @Test
    fun highRatingOpensTheStorePageForGood() {
        launch()!!.rate(5f)
        assertEquals("https://play.google.com/store/apps/details?id=com.dalrodor.app", shadowOf(home).nextStartedActivity.dataString)
        assertNull(launch())
    }

    @Test
    fun notNowAndCancelAskAgainLaterButNeverStopsIt() {
        val first = launch()!!
        // Not now: the prompt is dismissed, yet the next five launches prompt again.
        first.click(R.id.ratingPositive)
        assertFalse(first.isShowing)
        val second = launch()!!
        second.rate(1f)
        second.click(R.id.formCancel)
        assertFalse(second.isShowing)
        launch()!!.click(R.id.ratingNegative)
        assertNull(launch())
    }
}
