// Stand-in for Google Mobile Ads, an ad service that is not rebuilt: the request, its errors and
// the values that come with a loaded ad. A load succeeds for an ad unit id that starts with
// "ca-app-pub-" and fails otherwise, on the main looper.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    internal fun load(adUnitId: String, onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.startsWith("ca-app-pub-")) {
                onLoaded()
            } else {
                onFailed(LoadAdError(1, "Invalid ad unit id: $adUnitId"))
            }
        }
    }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdapterResponseInfo(
    val adSourceName: String,
    val adSourceId: String,
    val adSourceInstanceName: String,
    val adSourceInstanceId: String,
)

class ResponseInfo(val loadedAdapterResponseInfo: AdapterResponseInfo?) {
    internal companion object {
        val STAND_IN = ResponseInfo(AdapterResponseInfo("stand-in", "0", "stand-in instance", "1"))
    }
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    internal companion object {
        const val PRECISE = 3

        val STAND_IN = AdValue(PRECISE, "USD", 1_250_000)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

abstract class AdListener {
    open fun onAdClicked() {}

    open fun onAdClosed() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}

    open fun onAdImpression() {}

    open fun onAdLoaded() {}

    open fun onAdOpened() {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdImpression() {}

    open fun onAdShowedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class RewardItem(val amount: Int, val type: String)
