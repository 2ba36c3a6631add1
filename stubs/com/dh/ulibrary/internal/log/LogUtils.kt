// Replacement of the USDK core's log: writes to android.util.Log; debug mode follows the
// system property usdk.debug.
package com.dh.ulibrary.internal.log

import android.util.Log

object LogUtils {
    private const val TAG = "USDK"

    fun d(vararg msg: String) = Log.d(TAG, msg.joinToString(" "))

    fun i(vararg msg: String) = Log.i(TAG, msg.joinToString(" "))

    fun e(vararg msg: String) = Log.e(TAG, msg.joinToString(" "))

    fun isDebug() = System.getProperty("usdk.debug").toBoolean()
}
