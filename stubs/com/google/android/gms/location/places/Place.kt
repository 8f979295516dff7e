// Stand-in for a place chosen in Google's place search, which can't be had here.
package com.google.android.gms.location.places

import com.google.android.gms.maps.model.LatLng

class Place(val name: CharSequence?, val latLng: LatLng)
