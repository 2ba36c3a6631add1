// Stand-in for Google's consent SDK (UMP), a consent service that is not rebuilt. Consent is
// REQUIRED after the first update, with a form available; showing the form obtains consent, then
// runs its dismissal listener. The status is kept in the app's preferences; a kept NOT_REQUIRED
// stands for a region where consent is not required, with no form.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(tag: Boolean) = this

        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(context: Context) {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    private val preferences = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE)

    var consentStatus: Int
        get() = preferences.getInt("consent_status", ConsentStatus.UNKNOWN)
        internal set(value) = preferences.edit().putInt("consent_status", value).apply()

    val isConsentFormAvailable: Boolean
        get() = consentStatus == ConsentStatus.REQUIRED || consentStatus == ConsentStatus.OBTAINED

    fun canRequestAds() =
        consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit,
    ) {
        Handler(Looper.getMainLooper()).post {
            if (consentStatus == ConsentStatus.UNKNOWN) {
                consentStatus = ConsentStatus.REQUIRED
            }
            onSuccess()
        }
    }
}

class ConsentForm internal constructor(private val consentInformation: ConsentInformation) {
    fun show(activity: Activity, onDismissed: (FormError?) -> Unit) {
        consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
        Handler(Looper.getMainLooper()).post { onDismissed(null) }
    }
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation(context)

    fun loadConsentForm(context: Context, onLoaded: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) {
        val consentInformation = getConsentInformation(context)
        Handler(Looper.getMainLooper()).post { onLoaded(ConsentForm(consentInformation)) }
    }
}
