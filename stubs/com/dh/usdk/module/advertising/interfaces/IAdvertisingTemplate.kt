// Replacement of the USDK core: what the core calls on an ad plug-in.
package com.dh.usdk.module.advertising.interfaces

import com.dh.ulibrary.common.exception.InitException

interface IAdvertisingTemplate {
    fun init(success: () -> Unit, failed: (cause: InitException) -> Unit)

    fun addAd(params: String)

    fun showAd(params: String)

    fun hideAd(params: String)

    fun deleteAd(params: String)

    fun checkAd(params: String)

    fun getChannelVersion(): String

    fun getPluginVersion(): String

    fun setPluginName(pluginName: String)
}
