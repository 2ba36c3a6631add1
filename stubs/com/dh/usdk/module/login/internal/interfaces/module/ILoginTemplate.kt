// Replacement of the USDK core: what the core calls on a login plug-in.
package com.dh.usdk.module.login.internal.interfaces.module

import com.dh.ulibrary.common.exception.InitException

interface ILoginTemplate {
    fun init(success: () -> Unit, failed: (InitException) -> Unit) {
        success()
    }

    fun setPluginName(pluginName: String)

    fun login(params: String)

    fun logout()

    fun exit()

    fun hasExitWindow(): Boolean

    fun isLoginByType(): Boolean

    fun getChannelVersion(): String

    fun getPluginVersion(): String
}
