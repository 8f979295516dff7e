// Stand-in for Fabric, which starts crash-reporting kits: there is no report server here.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {}
}
