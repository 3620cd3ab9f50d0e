// Stand-in for the Ogury SDK (consent and ads), which no package registry serves: only the members
// that AdManager calls. It starts nothing and reaches no server.
package com.ogury.sdk

import android.content.Context

object Ogury {
    fun start(configuration: OguryConfiguration) {
    }
}

class OguryConfiguration private constructor(val context: Context, val assetKey: String) {

    class Builder(private val context: Context, private val assetKey: String) {
        fun build() = OguryConfiguration(context, assetKey)
    }
}
