/*
 * A DialogFragment that shows dialog_progress with a stored message; setMessage only takes effect
 * before the view is created, because onCreateView is the one place that reads the message.
 */
package com.dalrodor.app.ui.dialog.progress

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalrodor.app.R

/**
 * An animated (indeterminate) progress with a message, shown by ProgressD.
 */
class AnimatedProgressDialog : DialogFragment() {

    private var message: String? = null

    /**
     * False while no dialog exists or it is hidden.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setMessage(message: String?) {
        this.message = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_progress, container, false)
        view.findViewById<TextView>(R.id.progressMessage).text = message
        return view
    }
}
