// Stand-in for Facebook's login, a sign-in service that is not rebuilt: a login starts the
// sign-in activity for result; CallbackManager turns its result into the registered callback's
// success, cancel or error.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken)

enum class LoginBehavior { NATIVE_WITH_FALLBACK, DIALOG_ONLY }

class LoginManager private constructor() {
    private var loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK

    fun setLoginBehavior(behavior: LoginBehavior) = apply { loginBehavior = behavior }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.loginCallback = callback
    }

    fun unregisterCallback(callbackManager: CallbackManager) {
        callbackManager.loginCallback = null
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(SIGN_IN_ACTION)
            .putExtra("login_behavior", loginBehavior.name)
            .putStringArrayListExtra("permissions", ArrayList(permissions))
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    fun logOut() {
        Log.i("LoginManager", "logOut")
    }

    companion object {
        const val SIGN_IN_ACTION = "com.facebook.stand_in.SIGN_IN"
        const val LOGIN_REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
