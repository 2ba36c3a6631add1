/*
 * Connects a Facebook SDK wrapper to the login template. init builds the wrapper for the current
 * game activity. login reads JSON options, logs the wrapper out, then starts either a shown login
 * or an automatic one. On success a Graph request fetches the profile picture URL, and its
 * callback reports either to LoginCallback or, when authorizeType is 1, to ListenerNotifier as an
 * authorization result. authorizeType is shared state: login writes it, the callbacks read it, and
 * it is reset after each authorization report.
 */
package com.dh.usdk.plugin.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.exception.InitException
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.core.internal.ListenerNotifier
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.manager.LifecycleObserver
import com.dh.usdk.module.login.internal.LoginCallback
import com.dh.usdk.module.login.internal.interfaces.module.ILoginTemplate
import com.dh.usdk.module.login.internal.utils.ULogUtils
import com.dh.usdk.plugin.facebook.thirdapi.FacebookPlugin
import com.facebook.AccessToken
import com.facebook.GraphRequest
import java.security.MessageDigest
import org.json.JSONException
import org.json.JSONObject

class FacebookPluginImpl : LifecycleObserver(), ILoginTemplate {

    var facebookPlugin : FacebookPlugin? = null
    /**
     * lateinit, so login, thirdLoginFailed and getPluginName throw if setPluginName has not been
     * called first.
     */
    private lateinit var pluginName: String
    /**
     * A value of 1 selects authorization-style reporting. Each parsed login sets it, defaulting to
     * 0, but empty or unparsable params leave the previous value in place.
     */
    var authorizeType = 0

    override fun setPluginName(pluginName: String){
        this.pluginName = pluginName
    }

    override fun init(success: () -> Unit, failed: (InitException) -> Unit) {
        // Reads the activity getter, so it throws if no game activity is held at init time.
        facebookPlugin = FacebookPlugin.init(activity)
        //辅助获取HashKey
        if (LogUtils.isDebug()) {
            // Only in debug builds, and it uses the info manager's activity rather than the game
            // activity.
            getHashKey(UsdkInfoManager.getInstance().activity)
        }
        super.init(success, failed)
    }

    fun getPluginName(): String {
        return pluginName
    }

    /**
     * Logs a Base64-encoded SHA digest for each signing signature. Any exception, including the
     * NullPointerException from null signatures, becomes one generic error log.
     */
    private fun getHashKey(context: Context) {
        try {
            val info: PackageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = info.signatures
            for (signature in signatures!!) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val keyHash =
                    Base64.encodeToString(md.digest(), Base64.DEFAULT)
                LogUtils.e("Facebook HashKey:", keyHash)
            }
        } catch (t: Exception) {
            LogUtils.e("Facebook HashKey: get error")
        }
    }

    /**
     * Example: params {"showLogin":"true","authorizeType":1} takes the shown-login path with
     * authorization reporting. Only a value reading "true" (any case) enables showLogin.
     */
    override fun login(params: String) {
        LogUtils.d("plugin UserAdapter login(Activity activity, int loginType)")
        ULogUtils.sendLog(pluginName, this,"login info is $params")
        // 解析参数
        var isShowLogin = false
        if (params.isNotEmpty()) {
            try {
                val paramsObject = JSONObject(params)
                if (paramsObject.has("showLogin")) {
                    isShowLogin = paramsObject.getString("showLogin").toBoolean()
                }
                authorizeType = paramsObject.optInt("authorizeType",0)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        LogUtils.d("isShowLogin :$isShowLogin")
        ULogUtils.sendLog(pluginName, this,"isShowLogin is $isShowLogin")

        // The wrapper's logout runs before either flow starts.
        facebookPlugin?.logout()
        if (isShowLogin) {
            showLogin()
        } else {
            autoLogin()
        }
    }

    private fun autoLogin() {
        facebookPlugin?.facebookLogin(activity, loginCallback)
    }

    private fun showLogin() {
        facebookPlugin?.showLogin(activity, loginCallback)
    }

    private fun getFriends(accessToken: AccessToken) {
        val friendsCallback = GraphRequest.Callback { graphResponse ->
            val jsonArray = graphResponse.jsonArray
            val jsonObject = graphResponse.jsonObject
            val response = graphResponse.rawResponse
        }
        val request = GraphRequest.newGraphPathRequest(
            accessToken, "/" + accessToken.userId + "/friends",
            friendsCallback
        )
        request.executeAsync()
    }

    /*
   *头像
   */
    private fun getHeadPicture(accessToken: AccessToken,authorizeType:Int) {
        // Token and user id are captured here, so the callback reports the values from the login
        // that succeeded.
        val userId = accessToken.userId
        val token = accessToken.token
        // A missing data object leaves headUrl null, and a missing url field yields an empty
        // string. In the authorization path, org.json's put with a null value removes head_url;
        // the normal path simply omits the map entry.
        val headPictureCallback = GraphRequest.Callback { graphResponse ->
            val jsonObject = graphResponse.jsonObject
            var headUrl: String? = null
            if (jsonObject != null) {
                val dataObject = jsonObject.optJSONObject("data")
                if (dataObject != null) {
                    headUrl = dataObject.optString("url")
                }
            }
            if (authorizeType == 1) {
                val obj = JSONObject()
                obj.put("third_plat", "facebook")
                obj.put("third_uid", userId)
                obj.put("third_name", "")
                obj.put("third_token", token)
                obj.put("head_url", headUrl)
                authorizedCallBack(obj,0)
            } else {
                val map = LinkedHashMap<String, String>()
                if (headUrl != null) {
                    map["head_url"] = headUrl
                }
                LoginCallback.loginSuccessWithVerify("facebook", null, userId, token, map)
            }
        }
        val request = GraphRequest.newGraphPathRequest(accessToken, "/" + userId + "/picture",
            headPictureCallback)
        val bd = Bundle()
        bd.putString("height", "200")
        bd.putString("width", "200")
        // Without redirect=false the Graph endpoint would redirect to the image rather than return
        // JSON holding data.url.
        bd.putString("redirect", "false")
        request.parameters = bd
        request.executeAsync()
    }

    override fun exit() {
    }

    override fun logout() {
        facebookPlugin?.logout()
        LoginCallback.logoutSuccess()
    }

    override fun hasExitWindow(): Boolean {
        return false
    }

    override fun getChannelVersion(): String {
        return "13.2.0"
    }

    override fun isLoginByType(): Boolean {
        return true
    }

    override fun getPluginVersion(): String {
       return "1.2.4"
    }

    /**
     * Result codes sent to authorizedCallBack: 0 for success (via getHeadPicture), 1 for cancel
     * and -1 for failure.
     */
    private val loginCallback = object : FacebookPlugin.FacebookLoginResultCallback {
        override fun loginSucceed(accessToken: AccessToken) {
            getHeadPicture(accessToken,authorizeType)
        }

        override fun loginCancel(msg: String) {
            if(authorizeType == 1){
                val obj = JSONObject()
                obj.put("msg",msg)
                authorizedCallBack(obj,1)
            }else{
                LoginCallback.loginCancel(msg)
            }
        }

        override fun loginFailed(errMsg: String) {
            if(authorizeType == 1){
                val obj = JSONObject()
                obj.put("msg",errMsg)
                authorizedCallBack(obj,-1)
            }else{
                thirdLoginFailed(errMsg)
            }
        }
    }

    private fun authorizedCallBack(json:JSONObject,code:Int){
        // Cleared before notifying, so a later empty-params login falls back to the normal
        // LoginCallback path. Example: a cancel with "x" sends code 1 with
        // {"msg":"x","authorizeType":1}.
        authorizeType = 0
        json.put("authorizeType",1)
        ListenerNotifier.getInstance().funcFinished(LoginCallback.getFullFuncName("login"),
            code,json.toString())
    }

    private fun thirdLoginFailed(errMsg: String){
        LoginCallback.loginFailed(msg = errMsg)
        // Logged against the shared instance rather than this.
        ULogUtils.sendWarningLog(pluginName,instance,"107",errMsg )
    }

    /*
    *LifeCycle
    */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so the wrapper can finish a login that is waiting on an activity
        // result.
        facebookPlugin?.onFacebookActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        facebookPlugin?.onFacebookDestroy()
    }

    private val activity: Activity
        get() {
            // Read fresh on each access. The !! throws if no game activity is set or its reference
            // has been cleared.
            return UsdkInfoManager.getInstance().gameActivity?.get()!!
        }

    init {
        // Every constructed instance registers itself, which is how onActivityResult and onDestroy
        // reach it.
        LifecycleManager.getInstance().registerObserver(this)
    }

    /**
     * The nested object is initialised on first access, so the shared instance is created when
     * instance is first read.
     */
    object  Holder{
        val holder = FacebookPluginImpl()
    }

    companion object {
        @JvmStatic
        val instance = Holder.holder
    }
}
