// Stand-in for the ironSource ad SDK, an ad service that is not rebuilt: each call logs what it
// was given.
package com.ironsource.mediationsdk

import android.app.Activity
import android.util.Log

object IronSource {
    private const val TAG = "IronSource"

    fun setConsent(consent: Boolean) = Log.i(TAG, "setConsent $consent")

    fun setMetaData(key: String, value: String) = Log.i(TAG, "setMetaData $key=$value")

    fun onResume(activity: Activity) = Log.i(TAG, "onResume ${activity.javaClass.simpleName}")

    fun onPause(activity: Activity) = Log.i(TAG, "onPause ${activity.javaClass.simpleName}")
}
