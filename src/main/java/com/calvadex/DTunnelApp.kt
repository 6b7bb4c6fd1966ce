/*
 * Opens the app's shared settings once, before any component reads them.
 */
package com.calvadex

import android.app.Application
import unnamed.Preferences

class DTunnelApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Preferences.init(this)
    }
}
