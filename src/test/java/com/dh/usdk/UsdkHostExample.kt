/*
 * Drives the SDK plug-ins by hand inside a Robolectric environment. UsdkInfoManager and
 * ListenerNotifier are process-wide singletons, so run must fill them before any plug-in is
 * initialized. After setup and after every command, runLooper drains the main looper so that
 * posted work and callbacks finish. It then prints each activity started for a result, which the
 * user can answer with a result command using the printed request code. main runs the class
 * through JUnit and ends the process with the outcome.
 */
package com.dh.usdk

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import com.dh.ulibrary.UsdkInfoManager
import com.dh.usdk.core.internal.ListenerNotifier
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.plugin.admob.AdmobPluginImpl
import com.dh.usdk.plugin.facebook.FacebookPluginImpl
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

/**
 * The example host (not a test): does the SDK core's part under Robolectric. It builds the game
 * activity, inits both plug-ins, then runs one call a line from standard input:
 *   admob <addAd|showAd|hideAd|deleteAd|checkAd> <json>
 *   facebook <login|logout|exit> [json]
 *   lifecycle <resume|pause|destroy>
 *   result <requestCode> <resultCode> [key=value ...]
 */
@RunWith(RobolectricTestRunner::class)
class UsdkHostExample {
    /**
     * Set first in run; runLooper reads the activities started from it, so it must exist before
     * the first runLooper.
     */
    private lateinit var activity: Activity

    @Test
    fun run() {
        // Sends Robolectric's captured android.util.Log output to the console, so plug-in logs
        // appear next to each echoed command.
        ShadowLog.stream = System.out
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An installed app is signed; Robolectric's has no certificate until one is given.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).signatures =
            arrayOf(Signature("0102"))
        // Both activity fields are filled before the plug-ins are initialized below.
        UsdkInfoManager.getInstance().activity = activity
        UsdkInfoManager.getInstance().gameActivity = WeakReference(activity)
        ListenerNotifier.getInstance().listener = ListenerNotifier.Listener { funcName, code, result ->
            println("game <- $funcName $code $result")
        }
        // Names are set before init; every later call uses these same singleton instances.
        AdmobPluginImpl.instance.setPluginName("admob")
        FacebookPluginImpl.instance.setPluginName("facebook")
        AdmobPluginImpl.instance.init({ println("admob init success") }, { println("admob init failed: ${it.message}") })
        FacebookPluginImpl.instance.init({ println("facebook init success") }, { println("facebook init failed: ${it.message}") })
        // Drains what the two init calls posted before the first command is read.
        runLooper()
        // Blocks on standard input until it ends, and the test returns then.
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isNotBlank()) {
                println("> $line")
                // An exception from one command, such as a bare "result" with no codes or a code
                // that is not a number, is printed and the loop goes on.
                try {
                    call(line.trim())
                } catch (e: Exception) {
                    println("cannot run '$line': $e")
                }
                // Runs even after a failed command, so anything that command posted still
                // completes.
                runLooper()
            }
        }
    }

    private fun call(line: String) {
        // limit = 3 keeps JSON parameters whole even when they contain spaces. For example, admob
        // addAd {"a": 1} splits into admob, addAd and {"a": 1}.
        val words = line.split(" ", limit = 3)
        val admob = AdmobPluginImpl.instance
        val facebook = FacebookPluginImpl.instance
        val lifecycle = LifecycleManager.getInstance()
        // A missing third word gives empty parameters, so "facebook login" calls login with "".
        val params = words.getOrElse(2) { "" }
        // Matches on the first two words only; a one-word line such as "result" becomes "result "
        // and falls through to else.
        when (words[0] + " " + words.getOrElse(1) { "" }) {
            "admob addAd" -> admob.addAd(params)
            "admob showAd" -> admob.showAd(params)
            "admob hideAd" -> admob.hideAd(params)
            "admob deleteAd" -> admob.deleteAd(params)
            "admob checkAd" -> admob.checkAd(params)
            "facebook login" -> facebook.login(params)
            "facebook logout" -> facebook.logout()
            "facebook exit" -> facebook.exit()
            "lifecycle resume" -> lifecycle.onResume()
            "lifecycle pause" -> lifecycle.onPause()
            "lifecycle destroy" -> lifecycle.onDestroy()
            else -> if (words[0] == "result") {
                // Split again without a limit because a result line has any number of words. For
                // example, "result 5 -1 user_id=42" gives request code 5, result code -1
                // (RESULT_OK) and one string extra.
                val args = line.split(" ").drop(1)
                val data = Intent()
                // Each extra is split at its first '='; a word with no '=' becomes a key and a
                // value that are both the whole word.
                args.drop(2).forEach { data.putExtra(it.substringBefore("="), it.substringAfter("=")) }
                // Sent through LifecycleManager, as the host does, so every registered plug-in
                // sees the result.
                lifecycle.onActivityResult(args[0].toInt(), args[1].toInt(), data)
            } else {
                println("unknown call: $line")
            }
        }
    }

    /** Runs what is posted to the main looper, and shows each activity started for a result. */
    private fun runLooper() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            // nextStartedActivityForResult removes each entry it returns, so the loop ends once
            // every started activity has been printed.
            val started = shadowOf(activity).nextStartedActivityForResult ?: break
            println("activity started for result ${started.requestCode}: ${started.intent.toUri(0)}")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the test in this process, so standard input is still the console and commands
            // can be typed.
            val result = JUnitCore.runClasses(UsdkHostExample::class.java)
            result.failures.forEach { println(it.trace) }
            // Robolectric leaves threads running that exec:java would wait for.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
