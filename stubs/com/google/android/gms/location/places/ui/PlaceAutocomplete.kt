// Stand-in for Google's place search, which can't be had here. The search screen is Google's and
// is not rebuilt: build() gives its Intent. Its result carries the chosen place as the extras
// name, latitude and longitude, or, on an error, the extra status.
package com.google.android.gms.location.places.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.model.LatLng

object PlaceAutocomplete {
    const val MODE_OVERLAY = 2
    const val RESULT_ERROR = Activity.RESULT_FIRST_USER + 1

    class IntentBuilder(private val mode: Int) {
        fun build(activity: Activity): Intent =
            Intent("com.google.android.gms.location.places.ui.PICK_PLACE").putExtra("mode", mode)
    }

    fun getPlace(context: Context, data: Intent?): Place = Place(
        data?.getStringExtra("name"),
        LatLng(data?.getDoubleExtra("latitude", 0.0) ?: 0.0, data?.getDoubleExtra("longitude", 0.0) ?: 0.0)
    )

    fun getStatus(context: Context, data: Intent?) = Status(CommonStatusCodes.ERROR, data?.getStringExtra("status"))
}
