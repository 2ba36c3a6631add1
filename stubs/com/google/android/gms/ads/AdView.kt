// Stand-in for Google Mobile Ads' banner, an ad service that is not rebuilt: a real view that
// loads as AdRequest says. Once loaded, its impression and paid event come when it is shown; a
// click on it gives clicked, opened and closed.
package com.google.android.gms.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId = ""
    var adListener: AdListener = object : AdListener() {}
    var responseInfo: ResponseInfo? = null
        private set
    private var paidEventListener: ((AdValue) -> Unit)? = null
    private var impressionRecorded = false

    init {
        setOnClickListener {
            adListener.onAdClicked()
            adListener.onAdOpened()
            adListener.onAdClosed()
        }
    }

    fun setOnPaidEventListener(listener: (AdValue) -> Unit) {
        paidEventListener = listener
    }

    fun destroy() {
        adListener = object : AdListener() {}
        paidEventListener = null
    }

    fun loadAd(request: AdRequest) {
        request.load(adUnitId, {
            responseInfo = ResponseInfo.STAND_IN
            adListener.onAdLoaded()
            recordImpression()
        }, { adListener.onAdFailedToLoad(it) })
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        recordImpression()
    }

    private fun recordImpression() {
        if (responseInfo == null || impressionRecorded || !isShown) {
            return
        }
        impressionRecorded = true
        adListener.onAdImpression()
        paidEventListener?.invoke(AdValue.STAND_IN)
    }
}
