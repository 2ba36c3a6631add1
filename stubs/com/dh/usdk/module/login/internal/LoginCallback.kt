// Replacement of the USDK core: passes each login result to the game under the function's full
// name. The SDK's verification server is a sign-in service and is not rebuilt: a sign-in is
// passed on as it comes.
package com.dh.usdk.module.login.internal

import com.dh.usdk.core.internal.ListenerNotifier
import org.json.JSONObject

object LoginCallback {
    fun getFullFuncName(funcName: String) = "login.$funcName"

    fun loginSuccessWithVerify(
        thirdPlat: String,
        thirdName: String?,
        thirdUid: String,
        thirdToken: String,
        extra: Map<String, String>,
    ) {
        val json = JSONObject(extra)
        json.put("third_plat", thirdPlat)
        json.put("third_name", thirdName)
        json.put("third_uid", thirdUid)
        json.put("third_token", thirdToken)
        notify("login", 0, json)
    }

    fun loginCancel(msg: String) = notify("login", 1, JSONObject().put("msg", msg))

    fun loginFailed(msg: String) = notify("login", -1, JSONObject().put("msg", msg))

    fun logoutSuccess() = notify("logout", 0, JSONObject())

    private fun notify(funcName: String, code: Int, json: JSONObject) =
        ListenerNotifier.getInstance().funcFinished(getFullFuncName(funcName), code, json.toString())
}
