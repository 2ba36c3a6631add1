// Replacement of the USDK core: what a plug-in overrides to follow the host's lifecycle.
package com.dh.usdk.core.internal.manager

import android.app.Activity
import android.content.Intent

open class LifecycleObserver {
    open fun onCreate(activity: Activity) {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onDestroy() {}
}
