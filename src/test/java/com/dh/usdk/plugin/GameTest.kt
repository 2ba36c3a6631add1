/*
 * Gives each Robolectric test a fresh activity, placed in the shared UsdkInfoManager. It also
 * installs a listener that records, in arrival order, every result the plug-ins report through
 * ListenerNotifier. Because both are singletons, setUpHost replaces the previous test's activity
 * and listener before each test. Subclasses call idle to drain the main looper, then check
 * results, logs and funcNames.
 */
package com.dh.usdk.plugin

import android.app.Activity
import android.os.Looper
import com.dh.ulibrary.UsdkInfoManager
import com.dh.usdk.core.internal.ListenerNotifier
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference

/** Does the host's part for a test: the game activity, and a listener that keeps each result. */
@RunWith(RobolectricTestRunner::class)
abstract class GameTest {
    /**
     * json is parsed from the result string, so a reported result that is not a JSON object fails
     * the test when it is delivered.
     */
    data class Result(val funcName: String, val code: Int, val json: JSONObject)

    protected lateinit var activity: Activity
    protected val results = mutableListOf<Result>()

    @Before
    fun setUpHost() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UsdkInfoManager.getInstance().activity = activity
        UsdkInfoManager.getInstance().gameActivity = WeakReference(activity)
        ListenerNotifier.getInstance().listener = ListenerNotifier.Listener { funcName, code, result ->
            results.add(Result(funcName, code, JSONObject(result)))
        }
    }

    @After
    fun clearDebug() {
        // LogUtils reads usdk.debug on every call, so without this a test that sets it would leave
        // debug mode on for later tests.
        System.clearProperty("usdk.debug")
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Messages logged under the tag during the current test, in order.
     */
    protected fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    protected fun funcNames() = results.map { it.funcName }
}
