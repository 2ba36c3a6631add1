// Replacement of the USDK core: passes each ad event to the game under the function's full name.
package com.dh.usdk.module.advertising.internal

import com.dh.usdk.core.internal.ListenerNotifier
import org.json.JSONObject

object AdCallback {
    fun onAdLoaded(json: JSONObject, code: Int = 0) = notify("onAdLoaded", json, code)

    fun onAdOpened(json: JSONObject, code: Int = 0) = notify("onAdOpened", json, code)

    fun onAdClicked(json: JSONObject) = notify("onAdClicked", json)

    fun onAdClosed(json: JSONObject) = notify("onAdClosed", json)

    fun onAdImpression(json: JSONObject) = notify("onAdImpression", json)

    fun onEarnedReward(json: JSONObject) = notify("onEarnedReward", json)

    private fun notify(funcName: String, json: JSONObject, code: Int = 0) =
        ListenerNotifier.getInstance().funcFinished("advertising.$funcName", code, json.toString())
}
