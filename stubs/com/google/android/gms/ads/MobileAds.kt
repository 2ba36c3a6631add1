// Stand-in for Google Mobile Ads' entry point, an ad service that is not rebuilt.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class InitializationStatus

object MobileAds {
    private const val TAG = "MobileAds"

    fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        Log.i(TAG, "initialize")
        Handler(Looper.getMainLooper()).post { listener(InitializationStatus()) }
    }

    fun openAdInspector(context: Context, listener: (AdError?) -> Unit) {
        Log.i(TAG, "ad inspector opened")
    }
}
