// Stand-in for the Vungle ad SDK, an ad service that is not rebuilt: each call logs what it was
// given.
package com.vungle.warren

import android.util.Log

object Vungle {
    private const val TAG = "Vungle"

    enum class Consent { OPTED_IN, OPTED_OUT }

    fun updateConsentStatus(status: Consent, consentMessageVersion: String) =
        Log.i(TAG, "updateConsentStatus $status $consentMessageVersion")

    fun updateCCPAStatus(status: Consent) = Log.i(TAG, "updateCCPAStatus $status")
}
