// Replacement of the USDK core: hands each function's result to the listener that the game set.
package com.dh.usdk.core.internal

class ListenerNotifier private constructor() {
    fun interface Listener {
        fun onFinished(funcName: String, code: Int, result: String)
    }

    var listener: Listener? = null

    fun funcFinished(funcName: String, code: Int, result: String) {
        listener?.onFinished(funcName, code, result)
    }

    companion object {
        private val instance = ListenerNotifier()

        @JvmStatic
        fun getInstance() = instance
    }
}
