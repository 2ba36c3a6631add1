// Replacement of the USDK core: passes each lifecycle call of the host on to every registered
// observer.
package com.dh.usdk.core.internal.manager

import android.content.Intent

class LifecycleManager private constructor() {
    private val observers = mutableListOf<LifecycleObserver>()

    fun registerObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    fun onResume() = observers.forEach { it.onResume() }

    fun onPause() = observers.forEach { it.onPause() }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        observers.forEach { it.onActivityResult(requestCode, resultCode, data) }

    fun onDestroy() = observers.forEach { it.onDestroy() }

    companion object {
        private val instance = LifecycleManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
