// Stand-in for the Maps SDK's coordinates, which can't be had here.
package com.google.android.gms.maps.model

class LatLng(val latitude: Double, val longitude: Double)
