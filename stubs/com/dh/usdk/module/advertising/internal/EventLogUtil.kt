// Stand-in for the USDK core's report server: logs each report with all its fields.
package com.dh.usdk.module.advertising.internal

import android.util.Log

object EventLogUtil {
    private const val TAG = "EventLogUtil"

    fun reportRevenueInfo(info: AdEventInfo, eventName: String) {
        Log.i(TAG, "revenue $eventName $info")
    }

    fun reportEventPoint(accType: Int, adId: String, adName: String, buttonId: String) {
        Log.i(TAG, "event point accType=$accType adId=$adId adName=$adName buttonId=$buttonId")
    }
}
