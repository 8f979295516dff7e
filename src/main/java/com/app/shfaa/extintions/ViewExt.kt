/*
 * Extension functions for showing and hiding views, either instantly, by fading, by sliding, by a
 * circular reveal or by growing and shrinking their width or height, plus small helpers for click
 * handling and toolbar children. The grow and shrink helpers drive layout params frame by frame
 * and then report completion through a Handler timer set to the animation's duration. That timer
 * is separate from the animation itself. Toolbar helpers scan the toolbar's direct children and
 * act on the first match they find.
 */
package com.app.shfaa.extintions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Build
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageButton
import android.widget.TextView

import com.dalrodor.app.utils.logger.Log

// region VISIBILITY

fun View.show() {
    (this.parent as View).visibility = View.VISIBLE
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.showFade() {
    // Animates alpha from its current value to 1; visibility is set first so the fade can be seen.
    val animation = ObjectAnimator.ofFloat(this, "alpha", 1f)
    animation.duration = 400
    this.visibility = View.VISIBLE
    animation.start()
}

fun View.hideFade() {
    val animation = ObjectAnimator.ofFloat(this, "alpha", 0f)
    animation.duration = 400
    animation.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            // GONE is applied only when the fade ends, so the view keeps its space and stays
            // visible while fading out.
            this@hideFade.visibility = View.GONE
        }
    })
    animation.start()
}

fun View.slideX(x: Float, onFinished: () -> Unit) {
    // Moves to an absolute x position with the animator's default duration; onFinished runs from
    // onAnimationEnd.
    val animation = ObjectAnimator.ofFloat(this, "x", x)
    animation.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            onFinished.invoke()
        }
    })
    animation.start()
}

fun View.slideY(y: Float, onFinished: () -> Unit) {
    val animation = ObjectAnimator.ofFloat(this, "y", y)
    animation.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            onFinished.invoke()
        }
    })
    animation.start()
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun View.circularReveal(backgroundColor: Int) {

    val showAndSetBackgroundColorFunction = {
        this.setBackgroundColor(backgroundColor)
        this.visibility = View.VISIBLE
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Posted so width and height are laid out before the centre and radius are computed.
        this.post {
            // get the center for the clipping circle
            val cx = this.width / 2
            val cy = this.height / 2

            // get the final radius for the clipping circle
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

            // Android's circular reveal - ripple effect
            try {
                val circularRevealAnimation = ViewAnimationUtils.createCircularReveal(this, cx, cy, 0f, finalRadius)
                circularRevealAnimation.startDelay = 50
                circularRevealAnimation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        // Colour and visibility change when the animation starts, after the 50 ms
                        // delay, not when it is created.
                        showAndSetBackgroundColorFunction.invoke()

                    }
                })
                circularRevealAnimation.start()
            } catch (e: Exception) {
                // On failure only a log line is written, and the view keeps its previous colour
                // and visibility.
                Log.e("Unable to perform circular reveal")
            }
        }
    } else {
        showAndSetBackgroundColorFunction.invoke()
    }
}

fun View.expandWidth(onFinished: () -> Unit) {
    this.measure(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // Target width is measured before the width is forced to 1 pixel for the start of the
    // animation.
    val targetW = this.measuredWidth
    this.layoutParams.width = 1
    this.visibility = View.VISIBLE
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            this@expandWidth.layoutParams.width =
                if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetW * interpolatedTime).toInt()
            this@expandWidth.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    // Duration is 3 ms per dp: 300 px at density 2 is 150 dp, giving 450 ms.
    a.duration = (3 * (targetW / this.context.resources.displayMetrics.density)).toInt().toLong()
    // onFinished runs from a timer of the same length, not from the animation's end; Handler()
    // binds to the calling thread's looper.
    Handler().postDelayed({ onFinished.invoke() }, a.duration)
    this.startAnimation(a)
}

fun View.collapseWidth(onFinished: () -> Unit) {
    // Uses the last measured width, so the view should already have been laid out.
    val initialWidth = this.measuredWidth
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                this@collapseWidth.visibility = View.GONE
            } else {
                // Width shrinks linearly: from 200 px at interpolatedTime 0.25 it becomes 200 - 50
                // = 150.
                this@collapseWidth.layoutParams.width =
                    initialWidth - (initialWidth * interpolatedTime).toInt()
                this@collapseWidth.requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    a.duration = (3 * (initialWidth / this.context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed({ onFinished.invoke() }, a.duration)
    this.startAnimation(a)
}

fun View.expandHeight(onFinished: () -> Unit) {
    this.measure(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    // Same scheme as expandWidth, applied to height.
    val targetHeight = this.measuredHeight
    this.layoutParams.height = 1
    this.visibility = View.VISIBLE
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            this@expandHeight.layoutParams.height =
                if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
            this@expandHeight.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    a.duration = (3 * (targetHeight / this.context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed({ onFinished.invoke() }, a.duration)
    this.startAnimation(a)
}

fun View.collapseHeight(onFinished: () -> Unit) {
    val initialHeight = this.measuredHeight
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The final frame only hides the view; the height keeps the last intermediate value.
            if (interpolatedTime == 1f) {
                this@collapseHeight.visibility = View.GONE
            } else {
                this@collapseHeight.layoutParams.height =
                    initialHeight - (initialHeight * interpolatedTime).toInt()
                this@collapseHeight.requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    // Duration is 3 ms per dp of the starting height, as in collapseWidth.
    a.duration = (3 * (initialHeight / this.context.resources.displayMetrics.density)).toInt().toLong()
    Handler().postDelayed({ onFinished.invoke() }, a.duration)
    this.startAnimation(a)
}

// endregion

// region CLICK LISTENER

fun View.click(onClick: () -> Unit) {
    // Wraps the no-argument lambda so callers need not take the View parameter.
    this.setOnClickListener {
        onClick()
    }
}

// endregion

// region TypeFace Setter

fun Toolbar.setFont(font: Int, color: Int = 0) {
    val typeface = ResourcesCompat.getFont(this.context, font)

    for (i in 0 until this.childCount) {
        val child = this.getChildAt(i)
        if (child is TextView) {
            // The title view is found by matching its text to the toolbar title; only the first
            // match is changed, then the loop returns.
            if (child.text == this.title) {
                child.typeface = typeface
                // A color of 0, the default, leaves the text colour unchanged.
                if (color != 0) {
                    child.setTextColor(color)
                }
                return
            }
        }
    }
}

fun Toolbar.getUpBtn(): View? {
    var ret: View? = null
    for (i in 0 until this.childCount) {
        val child = this.getChildAt(i)
        // Returns the first ImageButton among direct children, or null when there is none.
        if (child is ImageButton) {
            ret = child
            break
        }
    }
    return ret
}

// endregion
