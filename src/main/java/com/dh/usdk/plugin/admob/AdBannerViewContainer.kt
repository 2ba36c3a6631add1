/*
 * Builds an AdMob banner as soon as the container is constructed, wraps it in a hidden frame
 * layout and attaches that layout to the activity's decor view. Listener callbacks pass each ad
 * event to AdCallback with the JSON from backJson. After a load succeeds, paid events are also
 * turned into revenue reports. onStart shows the layout, onStop hides it, and onDestroy destroys
 * the banner, detaches the layout and drops the activity. isShowing keeps repeated start or stop
 * calls from acting twice.
 */
package com.dh.usdk.plugin.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.module.advertising.internal.AdCallback
import com.dh.usdk.module.advertising.internal.AdEventInfo
import com.dh.usdk.module.advertising.internal.EventLogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import org.json.JSONObject

internal class AdBannerViewContainer(
    var mActivity: Activity? = null,
    var bundle: Bundle
) {

    /**
     * Set from the bundle's "ad_id". It stays empty when the activity is null or the key is
     * missing, and in that case no view is built.
     */
    var mAdId = ""

    /**
     * The frame layout that wraps the AdView. It is null until construction succeeds and again
     * after onDestroy removes it, so each lifecycle method returns early when it is null.
     */
    private var mRootView: ViewGroup? = null

    /**
     * True only between a successful onStart and the next onStop or onDestroy.
     */
    var isShowing = false

    init {
        addRootView()
    }

    @SuppressLint("MissingPermission")
    private fun addRootView() {
        if (mActivity == null) {
            return
        }
        val adId = bundle.getString("ad_id")
        mAdId = adId ?: return
        // The AdView and the frame layout are built with the activity held by UsdkInfoManager,
        // while the layout is attached to mActivity's window.
        val adView = AdView(UsdkInfoManager.getInstance().activity)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = mAdId
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                LogUtils.d("AdmobPluginImpl:onAdClicked")
                AdCallback.onAdClicked(backJson)
            }

            override fun onAdClosed() {
                LogUtils.d("AdmobPluginImpl:onAdClosed")
                AdCallback.onAdClosed(backJson)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                LogUtils.d("AdmobPluginImpl:onAdFailedToLoad：")
                LogUtils.d("adError:" + adError.code + "msg:" + adError.message)
                // backJson builds a new object on every read, so adding err_msg here does not
                // carry into later callbacks.
                val errorJson = backJson
                errorJson.put("err_msg", adError.toString())
                // A load failure is reported through onAdLoaded with a status of -1, not through a
                // separate failure callback.
                AdCallback.onAdLoaded(errorJson, -1)
            }

            override fun onAdImpression() {
                LogUtils.d("AdmobPluginImpl:onAdImpression")
                AdCallback.onAdImpression(backJson)
            }

            override fun onAdLoaded() {
                AdCallback.onAdLoaded(backJson)
                LogUtils.d("AdmobPluginImpl:onAdLoaded")
                // The paid-event listener is registered only after a successful load.
                adView.setOnPaidEventListener { adValue ->

                    val eventInfo = AdEventInfo()
                    // Micros are millionths of the currency unit, so 1,250,000 micros becomes
                    // 1.25.
                    eventInfo.valueMicros = adValue.valueMicros / 1000000f // 转换为实际货币单位的值
                    eventInfo.currencyCode = adValue.currencyCode
                    eventInfo.precision = adValue.precisionType.toString()

                    val loadedAdapterResponseInfo = adView.responseInfo
                        ?.loadedAdapterResponseInfo
                    // When there is no response info, the safe calls yield null, and toString()
                    // stores the text "null" in each field.
                    eventInfo.adSourceName = loadedAdapterResponseInfo?.adSourceName.toString()
                    eventInfo.adSourceId = loadedAdapterResponseInfo?.adSourceId.toString()
                    eventInfo.adSourceInstanceName = loadedAdapterResponseInfo?.adSourceInstanceName.toString()
                    eventInfo.adSourceInstanceId = loadedAdapterResponseInfo?.adSourceInstanceId.toString()

                    EventLogUtil.reportRevenueInfo(eventInfo, "ad_admob")
                }
            }

            override fun onAdOpened() {
                LogUtils.d("AdmobPluginImpl:onAdOpened")
                AdCallback.onAdOpened(backJson)
            }
        }
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
        val activity = UsdkInfoManager.getInstance().activity
        val frameLayout = FrameLayout(activity)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        frameLayout.addView(adView, 0, layoutParams)
        // The layout starts hidden and becomes visible only when onStart runs.
        frameLayout.setVisibility(View.GONE)
        mRootView = frameLayout
        (mActivity!!.window.decorView as ViewGroup).addView(mRootView)
    }

    val backJson: JSONObject
        get() {
            val jsonObject = JSONObject()
            jsonObject.put("advertising_type", "banner")
            jsonObject.put(
                "advertising_name",
                AdmobPluginImpl.instance.getPluginName()
            )
            jsonObject.put("advertising_id", mAdId)
            return jsonObject
        }

    fun onStart() {
        LogUtils.i("start activity:" + System.identityHashCode(mActivity))
        if (mActivity == null) {
            return
        }
        LogUtils.i("start rootView:" + System.identityHashCode(mRootView))
        val rootView = mRootView ?: return

        if (isShowing) {
            return
        }
        rootView.visibility = View.VISIBLE
        isShowing = true
    }

    fun onStop() {
        if (!isShowing) {
            return
        }
        val rootView = mRootView ?: return
        // isShowing is cleared even when the layout is already detached, and in that case its
        // visibility is left as it was.
        isShowing = false
        if (rootView.parent == null) {
            return
        }
        rootView.visibility = View.GONE
    }

    fun onDestroy() {
        val rootView = mRootView ?: return
        isShowing = false
        (rootView.getChildAt(0) as AdView).destroy()
        // If the layout is already detached, the method returns before clearing the view and
        // activity references.
        if (rootView.parent == null) {
            return
        }
        val rootParent = rootView.parent as ViewGroup
        rootParent.removeView(mRootView)
        // Once both references are cleared, later lifecycle calls return at their first null
        // check.
        mRootView = null
        mActivity = null
    }
}
