/*
 * Declares an empty abstract AppCompatActivity; ProgressD requires the screens passed to it to be
 * of this type.
 */
package com.dalrodor.app.ui

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity

@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity()
