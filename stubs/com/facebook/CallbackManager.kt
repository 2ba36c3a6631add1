// Stand-in for Facebook's SDK, a sign-in service that is not rebuilt: turns the sign-in
// activity's result into success (user_id and token given in the result), cancel or error for
// the callback that LoginManager registered.
package com.facebook

import android.app.Activity
import android.content.Intent
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class CallbackManager private constructor() {
    internal var loginCallback: FacebookCallback<LoginResult>? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = loginCallback
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || callback == null) {
            return false
        }
        val userId = data?.getStringExtra("user_id")
        val token = data?.getStringExtra("token")
        when {
            resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
            resultCode == Activity.RESULT_OK && userId != null && token != null ->
                callback.onSuccess(LoginResult(AccessToken(token, userId)))
            else -> callback.onError(FacebookException(data?.getStringExtra("error") ?: "sign-in failed, result $resultCode"))
        }
        return true
    }

    object Factory {
        fun create() = CallbackManager()
    }
}
