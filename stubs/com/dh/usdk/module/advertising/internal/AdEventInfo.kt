// Replacement of the USDK core: one ad revenue report.
package com.dh.usdk.module.advertising.internal

data class AdEventInfo(
    var valueMicros: Float = 0f,
    var currencyCode: String = "",
    var precision: String = "",
    var adSourceName: String = "",
    var adSourceId: String = "",
    var adSourceInstanceName: String = "",
    var adSourceInstanceId: String = "",
)
