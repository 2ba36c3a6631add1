// Stand-in for Google Mobile Ads' rewarded ad, an ad service that is not rebuilt. It loads as
// AdRequest says; its first show gives showed, impression, paid event, earned reward and
// dismissed, a later one fails to show, each on the main looper.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.RewardItem

class RewardedAd private constructor(val adUnitId: String) {
    val responseInfo = ResponseInfo.STAND_IN
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidEventListener: ((AdValue) -> Unit)? = null
    private var shown = false

    fun setOnPaidEventListener(listener: (AdValue) -> Unit) {
        paidEventListener = listener
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        val firstShow = !shown
        shown = true
        Handler(Looper.getMainLooper()).post {
            val callback = fullScreenContentCallback
            if (!firstShow) {
                callback?.onAdFailedToShowFullScreenContent(AdError(3, "The ad has already been shown."))
                return@post
            }
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            paidEventListener?.invoke(AdValue.STAND_IN)
            listener.onUserEarnedReward(RewardItem(1, "reward"))
            callback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            request.load(adUnitId, { callback.onAdLoaded(RewardedAd(adUnitId)) }, { callback.onAdFailedToLoad(it) })
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
