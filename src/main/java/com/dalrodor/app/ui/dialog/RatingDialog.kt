/*
 * Gates a rating prompt on a persisted launch count: show() increments the count and opens the
 * dialog only on multiples of session, and done() sets a flag that stops both counting and
 * showing. The Builder gathers texts, colour resource ids, the threshold and two listeners, and
 * init reads them to fill dialog_rating and wire its buttons and rating bar.
 */
package com.dalrodor.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.dalrodor.app.R

/**
 * Asks for a rating on every session-th launch, until the user has rated or chosen "Never". A
 * rating at or above the threshold opens the app's store page; one below it opens a feedback form.
 */
class RatingDialog private constructor(context: Context, private val builder: Builder) : Dialog(context) {

    /**
     * Gets the trimmed, non-empty feedback just before the prompt is marked done.
     */
    interface RatingDialogFormListener {
        fun onFormSubmitted(feedback: String)
    }

    /**
     * One preferences file, shared by every instance and every launch, holds the count and the
     * flag; nothing here resets them.
     */
    private val prefs = context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE)

    init {
        // Must precede setContentView, because a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rating)
        val feedback = findViewById<EditText>(R.id.formFeedback)
        feedback.hint = builder.formHint
        text(R.id.ratingTitle, builder.title, builder.titleTextColor)
        text(R.id.formTitle, builder.formTitle, builder.titleTextColor)
        // Only dismisses, so the prompt returns on a later session-th launch.
        text(R.id.ratingPositive, builder.positiveButtonText, builder.positiveButtonTextColor).setOnClickListener {
            dismiss()
        }
        // Goes through done, so once this is clicked the prompt never shows again.
        text(R.id.ratingNegative, builder.negativeButtonText, builder.negativeButtonTextColor).setOnClickListener {
            done()
        }
        // Blank input keeps the dialog open with an error on the field; only real text reaches the
        // listener and ends the prompt for good.
        text(R.id.formSubmit, builder.formSubmitText, builder.positiveButtonTextColor).setOnClickListener {
            val text = feedback.text.toString().trim()
            if (text.isEmpty()) {
                feedback.error = context.getString(R.string.emptyFeedback)
            } else {
                builder.formListener?.onFormSubmitted(text)
                done()
            }
        }
        // Only dismisses, so a low rater who sends nothing is asked again later.
        text(R.id.formCancel, builder.formCancelText, builder.negativeButtonTextColor).setOnClickListener {
            dismiss()
        }
        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)
        ratingBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor))
        // The threshold and the listener are read from the builder on each change. With a
        // threshold of 4, a rating of 3.5 swaps the rating layout for the form inside the same
        // dialog, while 4 opens the store page and marks the prompt done.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            val thresholdCleared = rating >= builder.threshold
            builder.ratingListener?.invoke(rating, thresholdCleared)
            if (thresholdCleared) {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
                )
                done()
            } else {
                findViewById<View>(R.id.ratingLay).visibility = View.GONE
                findViewById<View>(R.id.formLay).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Colour arguments are resource ids that are resolved here; the view is returned so callers
     * can attach click listeners.
     */
    private fun text(id: Int, text: String?, color: Int): TextView {
        val view = findViewById<TextView>(id)
        view.text = text
        view.setTextColor(ContextCompat.getColor(context, color))
        return view
    }

    /** The user has rated or chosen "Never": the prompt never shows again. */
    private fun done() {
        // apply writes in the background, but the in-memory value already reaches the next show().
        prefs.edit().putBoolean(NEVER, true).apply()
        dismiss()
    }

    /** Counts this launch, and shows the prompt on every session-th one. */
    override fun show() {
        if (prefs.getBoolean(NEVER, false)) return
        // Counts every call that gets past the never check, whether or not the dialog shows: with
        // session 5, calls one to four only count and the fifth shows. session must be at least 1,
        // since it is the divisor.
        val launches = prefs.getInt(LAUNCHES, 0) + 1
        prefs.edit().putInt(LAUNCHES, launches).apply()
        if (launches % builder.session == 0) super.show()
    }

    /**
     * Each setter returns the builder; the colour fields hold resource ids, and the defaults apply
     * to anything left unset.
     */
    class Builder(private val context: Context) {
        internal var session = 1
        internal var threshold = 1f
        internal var title: String? = null
        internal var titleTextColor = R.color.black
        internal var positiveButtonText: String? = null
        internal var negativeButtonText: String? = null
        internal var positiveButtonTextColor = R.color.black
        internal var negativeButtonTextColor = R.color.black
        internal var formTitle: String? = null
        internal var formHint: String? = null
        internal var formSubmitText: String? = null
        internal var formCancelText: String? = null
        internal var ratingBarColor = R.color.yellow
        internal var ratingListener: ((Float, Boolean) -> Unit)? = null
        internal var formListener: RatingDialogFormListener? = null

        fun session(session: Int) = apply { this.session = session }
        fun threshold(threshold: Float) = apply { this.threshold = threshold }
        fun title(title: String) = apply { this.title = title }
        fun titleTextColor(color: Int) = apply { titleTextColor = color }
        fun positiveButtonText(text: String) = apply { positiveButtonText = text }
        fun negativeButtonText(text: String) = apply { negativeButtonText = text }
        fun positiveButtonTextColor(color: Int) = apply { positiveButtonTextColor = color }
        fun negativeButtonTextColor(color: Int) = apply { negativeButtonTextColor = color }
        fun formTitle(text: String) = apply { formTitle = text }
        fun formHint(text: String) = apply { formHint = text }
        fun formSubmitText(text: String) = apply { formSubmitText = text }
        fun formCancelText(text: String) = apply { formCancelText = text }
        fun ratingBarColor(color: Int) = apply { ratingBarColor = color }
        fun onRatingChanged(listener: (Float, Boolean) -> Unit) = apply { ratingListener = listener }
        fun onRatingBarFormSumbit(listener: RatingDialogFormListener) = apply { formListener = listener }
        fun build() = RatingDialog(context, this)
    }

    private companion object {
        const val NEVER = "never"
        const val LAUNCHES = "launches"
    }
}
