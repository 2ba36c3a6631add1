/*
 * Starts Facebook sign-in with one of two login behaviors and hands the outcome back to a caller's
 * callback. An instance comes only from init, which is the one place that ties the plug-in's
 * CallbackManager to the shared LoginManager. The host must then pass every activity result to
 * onFacebookActivityResult so that the manager can turn a sign-in's result into success, cancel or
 * error. The pending callback lives in a single field that each login overwrites, so overlapping
 * logins report only to the newest caller.
 */
package com.dh.usdk.plugin.facebook.thirdapi

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Wraps Facebook's LoginManager. init registers one callback with a new CallbackManager; its
 * success, cancel and error go to the callback handed to the last login.
 */
class FacebookPlugin private constructor() {

    /**
     * Gets one outcome per delivered sign-in result. loginCancel always receives the same fixed
     * message.
     */
    interface FacebookLoginResultCallback {
        fun loginSucceed(accessToken: AccessToken)
        fun loginCancel(msg: String)
        fun loginFailed(errMsg: String)
    }

    /**
     * One manager per instance: init registers this object and onFacebookActivityResult feeds it,
     * so both must use the same one.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Set by each login and never cleared; a result that arrives before any login is dropped by
     * the null-safe calls in init.
     */
    private var resultCallback: FacebookLoginResultCallback? = null

    /**
     * Facebook's own login: the native app where it can, else its sign-in dialog.
     */
    fun facebookLogin(activity: Activity, callback: FacebookLoginResultCallback) {
        login(activity, callback, LoginBehavior.NATIVE_WITH_FALLBACK)
    }

    /**
     * Always shows the sign-in dialog.
     */
    fun showLogin(activity: Activity, callback: FacebookLoginResultCallback) {
        login(activity, callback, LoginBehavior.DIALOG_ONLY)
    }

    private fun login(activity: Activity, callback: FacebookLoginResultCallback, behavior: LoginBehavior) {
        // The callback is stored before the sign-in starts, so the result, whenever it comes, goes
        // to this caller.
        resultCallback = callback
        // Only the public_profile read permission is requested.
        LoginManager.getInstance().setLoginBehavior(behavior)
            .logInWithReadPermissions(activity, listOf("public_profile"))
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    /**
     * The host should pass every activity result here; the CallbackManager decides from the
     * request code whether it belongs to a sign-in.
     */
    fun onFacebookActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun onFacebookDestroy() {
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    companion object {
        @JvmStatic
        fun init(activity: Activity): FacebookPlugin {
            val plugin = FacebookPlugin()
            // The callback reads plugin.resultCallback when a result arrives instead of capturing
            // a callback, which lets each login redirect the outcome.
            LoginManager.getInstance().registerCallback(plugin.callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    plugin.resultCallback?.loginSucceed(result.accessToken)
                }

                override fun onCancel() {
                    plugin.resultCallback?.loginCancel("facebook login cancel")
                }

                override fun onError(error: FacebookException) {
                    // Uses toString when the exception has no message, so loginFailed always gets
                    // a non-null string.
                    plugin.resultCallback?.loginFailed(error.message ?: error.toString())
                }
            })
            return plugin
        }
    }
}
