/*
 * Robolectric tests of view extensions and of fixFont on a WebView, using a 300 by 200 view inside
 * a FrameLayout that is the activity's content. Callbacks push labels into calls, and idle runs
 * two seconds of the main looper so animations end and their end callbacks fire before the checks.
 */
package com.dalrodor.app.utils.ext

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.app.shfaa.extintions.circularReveal
import com.app.shfaa.extintions.click
import com.app.shfaa.extintions.collapseHeight
import com.app.shfaa.extintions.collapseWidth
import com.app.shfaa.extintions.expandHeight
import com.app.shfaa.extintions.expandWidth
import com.app.shfaa.extintions.getUpBtn
import com.app.shfaa.extintions.hideFade
import com.app.shfaa.extintions.show
import com.app.shfaa.extintions.slideX
import com.app.shfaa.extintions.slideY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExtTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val parent = FrameLayout(activity).also { activity.setContentView(it) }
    /**
     * The fixed layout size gives the expand and collapse animations real dimensions to work from.
     */
    private val view = View(activity).also { parent.addView(it, 300, 200) }
    private val calls = ArrayList<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun visibilityAndClickHelpers() {
        parent.visibility = View.GONE
        view.visibility = View.GONE
        // show also makes a GONE parent visible, not just the view itself.
        view.show()
        assertEquals(View.VISIBLE, parent.visibility)
        assertEquals(View.VISIBLE, view.visibility)
        view.hideFade()
        idle()
        assertEquals(View.GONE, view.visibility)
        view.click { calls += "click" }
        view.performClick()
        assertEquals(listOf("click"), calls)
    }

    @Test
    fun animationsCallBackWhenDone() {
        // All four animations start together and their callbacks may finish in any order, so the
        // calls are compared as a set.
        view.slideX(10f) { calls += "x" }
        view.slideY(20f) { calls += "y" }
        view.expandWidth { calls += "expandWidth" }
        view.expandHeight { calls += "expandHeight" }
        idle()
        assertEquals(View.VISIBLE, view.visibility)
        view.collapseHeight { calls += "collapseHeight" }
        idle()
        assertEquals(View.GONE, view.visibility)
        // Expands again first, so the width collapse starts from a visible view.
        view.expandHeight { }
        idle()
        view.collapseWidth { calls += "collapseWidth" }
        idle()
        assertEquals(View.GONE, view.visibility)
        assertEquals(setOf("x", "y", "expandWidth", "expandHeight", "collapseHeight", "collapseWidth"), calls.toSet())
    }

    @Test
    fun circularRevealColoursAndShowsTheView() {
        // Starts invisible, so the check shows that circularReveal made the view visible.
        view.visibility = View.INVISIBLE
        view.circularReveal(Color.RED)
        idle()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(Color.RED, (view.background as ColorDrawable).color)
    }

    @Test
    fun upButtonIsTheToolbarsNavigationButton() {
        val toolbar = Toolbar(RuntimeEnvironment.getApplication())
        // Without a navigation icon the toolbar has no up button child, so null is expected.
        assertNull(toolbar.getUpBtn())
        toolbar.navigationIcon = ColorDrawable(Color.BLACK)
        // Setting the icon adds the navigation button as the toolbar's first child.
        assertSame(toolbar.getChildAt(0), toolbar.getUpBtn())
    }

    private fun fontSize(): Int {
        val web = WebView(activity)
        // fixFont is in this package and needs no import; the test reads back the default font
        // size it set.
        web.fixFont()
        return web.settings.defaultFontSize
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun fontSizeFollowsTheScreen() {
        // On the 360dp-wide xxhdpi portrait screen the expected size is 22; after switching to
        // landscape it is 18.
        assertEquals(22, fontSize())
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(18, fontSize())
    }
}
