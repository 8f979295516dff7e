/*
 * Sets a WebView's default font size from the screen's shorter side.
 */
package com.dalrodor.app.utils.ext

import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebView
import kotlin.math.min

fun WebView.fixFont() {
    val metrics: DisplayMetrics = resources.displayMetrics
    val densityDpi: Int = (metrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()

    Log.e("densityDpi", "metrics.density=" + metrics.density + " " + densityDpi + " ")

    val pt: Int = (min(
        metrics.widthPixels,
        metrics.heightPixels
    ) / 16 / metrics.scaledDensity).toInt()
    Log.e("pt", pt.toString() + " ")
    val defaultSize = min(pt, 25)
    // Example: at 1080x1920 portrait with scaledDensity 3, 1080/16 is 67 in integer division, and
    // 67/3 = 22.3 truncates to 22, under the 25 cap, so the size is 22; in landscape any value
    // above 18 drops to 18.
    val computedSize = if (metrics.heightPixels < metrics
            .widthPixels && defaultSize > 18
    ) 18 else defaultSize

    Log.e("getDefaultFontSize", settings.defaultFontSize.toString())
    settings.defaultFontSize = computedSize

}
