// Stand-in for Facebook's Graph API, a sign-in service that is not rebuilt: answers on the main
// looper with {"data":{"url": the requested path and its parameters}}, and with no JSON when the
// token is empty.
package com.facebook

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?, val jsonArray: JSONArray?) {
    val rawResponse: String?
        get() = jsonObject?.toString()
}

class GraphRequest(private val accessToken: AccessToken, private val graphPath: String, private val callback: Callback) {
    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }

    var parameters = Bundle()

    fun executeAsync() {
        val url = Uri.parse(graphPath).buildUpon()
        parameters.keySet().forEach { url.appendQueryParameter(it, parameters.getString(it)) }
        val json = if (accessToken.token.isEmpty()) null else JSONObject().put("data", JSONObject().put("url", url.toString()))
        Handler(Looper.getMainLooper()).post { callback.onCompleted(GraphResponse(json, null)) }
    }

    companion object {
        @JvmStatic
        fun newGraphPathRequest(accessToken: AccessToken, graphPath: String, callback: Callback) =
            GraphRequest(accessToken, graphPath, callback)
    }
}
