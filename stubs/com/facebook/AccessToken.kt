// Stand-in for Facebook's SDK, a sign-in service that is not rebuilt: a signed-in user's token, and
// the callback that gets a sign-in's success, cancel or error.
package com.facebook

class AccessToken(val token: String, val userId: String)

class FacebookException(message: String) : RuntimeException(message)

interface FacebookCallback<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun onError(error: FacebookException)
}
