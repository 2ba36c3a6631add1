// Replacement of the USDK core, which loads the plug-ins: holds the activities that the host sets.
package com.dh.ulibrary

import android.app.Activity
import java.lang.ref.WeakReference

class UsdkInfoManager private constructor() {
    lateinit var activity: Activity
    var gameActivity: WeakReference<Activity>? = null

    companion object {
        private val instance = UsdkInfoManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
