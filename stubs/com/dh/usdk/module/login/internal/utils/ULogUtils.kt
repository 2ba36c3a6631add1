// Stand-in for the USDK core's log server: logs each report with all its fields.
package com.dh.usdk.module.login.internal.utils

import android.util.Log

object ULogUtils {
    private const val TAG = "ULogUtils"

    fun sendLog(pluginName: String, plugin: Any, msg: String) {
        Log.i(TAG, "$pluginName ${plugin.javaClass.simpleName}: $msg")
    }

    fun sendWarningLog(pluginName: String, plugin: Any, code: String, msg: String) {
        Log.w(TAG, "$pluginName ${plugin.javaClass.simpleName} warning $code: $msg")
    }
}
