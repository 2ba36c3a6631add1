/*
 * Drives the Facebook plug-in along the host's path: login starts a sign-in activity, and the test
 * answers it through LifecycleManager.onActivityResult. Results and logs are checked after the
 * main looper is drained. setUp names and initializes the shared FacebookPluginImpl before every
 * test, so initialized shows whether that init reported success. The answer's result code and
 * extras pick the outcome: RESULT_OK with user_id and token succeeds, RESULT_CANCELED cancels, and
 * anything else is an error carrying the error extra.
 */
package com.dh.usdk.plugin.facebook

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.plugin.GameTest
import com.facebook.login.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FacebookPluginImplTest : GameTest() {
    private val plugin = FacebookPluginImpl.instance
    /**
     * JUnit makes a new test object for each method, so this starts false every time.
     */
    private var initialized = false

    @Before
    fun setUp() {
        plugin.setPluginName("facebook")
        plugin.init({ initialized = true }, { throw it })
    }

    /** Starts a login and answers the sign-in activity that it started with this result. */
    private fun signIn(params: String, resultCode: Int, vararg extras: Pair<String, String>): String? {
        plugin.login(params)
        // Null if login started no activity; the code below then throws and fails the test.
        val started = shadowOf(activity).nextStartedActivityForResult
        val data = Intent()
        extras.forEach { data.putExtra(it.first, it.second) }
        // Going through LifecycleManager instead of the plug-in also checks that the plug-in
        // registered as an observer.
        LifecycleManager.getInstance().onActivityResult(started.requestCode, resultCode, data)
        // The picture request answers on the main looper, so draining it here means the login
        // result has been reported by return.
        idle()
        // Returns the behavior the sign-in was started with, NATIVE_WITH_FALLBACK or DIALOG_ONLY.
        return started.intent.getStringExtra("login_behavior")
    }

    @Test
    fun initReportsSuccessAndLogsKeyHashInDebugMode() {
        assertTrue(initialized)
        System.setProperty("usdk.debug", "true")
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).signatures =
            arrayOf(Signature("0102"))
        // Only this second init runs with debug mode on and a package signature set, so it is the
        // one expected to log the key hash.
        plugin.init({}, { throw it })
        // The filter drops other USDK log lines; the expected message ends in a newline.
        assertEquals(listOf("Facebook HashKey: DKYj4oVfLHXIQq0wL+gg5BtNGX0=\n"), logs("USDK").filter { it.startsWith("Facebook") })
    }

    @Test
    fun loginSignsInAndSendsProfilePicture() {
        // head_url comes from the Graph answer for the user's picture, requested at 200 by 200
        // with redirect off.
        assertEquals("NATIVE_WITH_FALLBACK", signIn("", Activity.RESULT_OK, "user_id" to "42", "token" to "tok"))
        val success = results.single()
        assertEquals("login.login", success.funcName)
        assertEquals(0, success.code)
        assertEquals(
            """{"head_url":"\/42\/picture?height=200&redirect=false&width=200","third_plat":"facebook","third_uid":"42","third_token":"tok"}""",
            success.json.toString())
    }

    @Test
    fun loginPaths() {
        // showLogin set to the string "true" selects the dialog-only behavior; params that are not
        // JSON still sign in with the native behavior.
        assertEquals("DIALOG_ONLY", signIn("""{"showLogin":"true"}""", Activity.RESULT_OK, "user_id" to "42", "token" to "tok"))
        assertEquals("NATIVE_WITH_FALLBACK", signIn("not json", Activity.RESULT_CANCELED))
        // Code 1 means cancel.
        assertEquals(1, results.last().code)
        // A Graph answer with no JSON gives no head_url.
        signIn("", Activity.RESULT_OK, "user_id" to "42", "token" to "")
        assertEquals(0, results.last().code)
        assertFalse(results.last().json.has("head_url"))

        signIn("", Activity.RESULT_OK, "error" to "network down")
        // An error reports -1 with the error text and also sends one warning log under code 107.
        assertEquals(-1, results.last().code)
        assertEquals("network down", results.last().json.getString("msg"))
        assertEquals(listOf("facebook FacebookPluginImpl warning 107: network down"), logs("ULogUtils").filter { "warning" in it })
        // Every outcome, whether success, cancel or error, is reported as login.login.
        assertEquals(listOf("login.login"), funcNames().distinct())
    }

    @Test
    fun authorizeModeAnswersOnceThenResets() {
        signIn("""{"authorizeType":1}""", Activity.RESULT_OK, "user_id" to "42", "token" to "tok")
        // In authorize mode the success JSON has third_name present and empty, and echoes
        // authorizeType.
        assertEquals(0, results.last().code)
        assertEquals(
            """{"third_plat":"facebook","third_uid":"42","third_name":"","third_token":"tok","head_url":"\/42\/picture?height=200&redirect=false&width=200","authorizeType":1}""",
            results.last().json.toString())

        signIn("""{"authorizeType":1}""", Activity.RESULT_CANCELED)
        // Cancel in authorize mode also echoes authorizeType.
        assertEquals(1, results.last().code)
        assertEquals(1, results.last().json.getInt("authorizeType"))

        signIn("""{"authorizeType":1}""", Activity.RESULT_OK)
        // RESULT_OK with no extras is an error; in authorize mode it sends no warning log, unlike
        // the error in loginPaths.
        assertEquals(-1, results.last().code)
        assertEquals(1, results.last().json.getInt("authorizeType"))
        assertTrue(logs("ULogUtils").none { "warning" in it })

        // Empty params keep the mode, which the last answer reset.
        signIn("", Activity.RESULT_CANCELED)
        assertFalse(results.last().json.has("authorizeType"))
    }

    @Test
    fun logoutReachesTheGame() {
        // Logout reports success at once, with no sign-in activity or idle needed.
        plugin.logout()
        assertEquals(listOf("logOut"), logs("LoginManager"))
        assertEquals("login.logout", results.single().funcName)
        assertEquals(0, results.single().code)
    }

    @Test
    fun destroyStopsSignInResults() {
        LifecycleManager.getInstance().onDestroy()
        plugin.login("")
        // The login request code is passed directly, so only the earlier destroy can keep this
        // cancel from reaching the game.
        LifecycleManager.getInstance().onActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<String>(), funcNames())
    }
}
