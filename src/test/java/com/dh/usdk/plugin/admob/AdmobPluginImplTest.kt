/*
 * Checks the AdMob plug-in from the game's side: consent and mediation setup, banners on the decor
 * view, rewarded ads, event points, revenue reports, the ad inspector and lifecycle forwarding.
 * Every test uses the same AdmobPluginImpl object, so tearDown deletes the banner before the next
 * test can add it again. Assertions read the results that GameTest records and the log lines
 * written under each dependency's tag. They drain the main looper with idle wherever loading or
 * callbacks are posted.
 */
package com.dh.usdk.plugin.admob

import android.view.View
import android.view.ViewGroup
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.plugin.GameTest
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class AdmobPluginImplTest : GameTest() {
    /**
     * The same singleton object in every test method.
     */
    private val plugin = AdmobPluginImpl.instance
    /**
     * button_id b7 is expected in the show event point but not in the load one, as the tests below
     * assert.
     */
    private val banner = """{"advertising_type":"banner","advertising_id":"ca-app-pub-1/2","button_id":"b7"}"""

    @Before
    fun setUp() {
        plugin.setPluginName("admob")
    }

    @After
    fun tearDown() {
        // Runs after every test, including those that never added this banner.
        plugin.deleteAd(banner)
    }

    private fun reward(adId: String) = """{"advertising_type":"reward","advertising_id":"$adId"}"""

    /**
     * Finds banners by shape: a direct child of the decor view that holds exactly one AdView.
     * Deleting a banner must remove this container for the count to drop.
     */
    private fun bannerViews(): List<View> {
        val decor = activity.window.decorView as ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }
            .filter { it is ViewGroup && it.childCount == 1 && it.getChildAt(0) is AdView }
    }

    @Test
    fun initReportsSuccessThenObtainsConsentAndInitializesMobileAdsOnce() {
        var succeeded = false
        // { throw it } turns a reported init failure into a test error.
        plugin.init({ succeeded = true }, { throw it })
        // Success is checked before the looper is drained; consent and MobileAds setup are checked
        // only after idle.
        assertTrue(succeeded)
        idle()
        assertEquals(listOf("setConsent true", "setMetaData do_not_sell=true"), logs("IronSource"))
        assertEquals(listOf("updateConsentStatus OPTED_IN 1.0.0", "updateCCPAStatus OPTED_IN"), logs("Vungle"))
        assertEquals(listOf("initialize"), logs("MobileAds"))

        // With consent kept from before, no form is shown: MobileAds starts at once.
        plugin.init({}, { throw it })
        idle()
        // The first init logged two IronSource lines, so a size of 2 means this second init logged
        // none while MobileAds still started again.
        assertEquals(2, logs("IronSource").size)
        assertEquals(listOf("initialize", "initialize"), logs("MobileAds"))

        // Where consent is not required, no form is available, and MobileAds still starts.
        activity.getSharedPreferences("ump_stand_in", 0).edit()
            .putInt("consent_status", ConsentInformation.ConsentStatus.NOT_REQUIRED).apply()
        // The stored status now says consent is not required, which this third init must read.
        plugin.init({}, { throw it })
        idle()
        assertEquals(3, logs("MobileAds").size)
    }

    @Test
    fun bannerLoadsHiddenOnTheDecorViewOnce() {
        plugin.addAd(banner)
        idle()
        // accType 1 marks the load event point, whose buttonId stays empty even though the banner
        // JSON has one.
        assertEquals("event point accType=1 adId=ca-app-pub-1/2 adName=Admob buttonId=", logs("EventLogUtil")[0])
        val loaded = results.single()
        assertEquals("advertising.onAdLoaded", loaded.funcName)
        assertEquals(0, loaded.code)
        // JSONObject.toString escapes the slash in the ad id, hence \/; the result carries the
        // plug-in name set in setUp but no button_id.
        assertEquals("""{"advertising_type":"banner","advertising_name":"admob","advertising_id":"ca-app-pub-1\/2"}""", loaded.json.toString())
        assertEquals(View.GONE, bannerViews().single().visibility)

        // A second addAd for the same id must add no view and report no second load.
        plugin.addAd(banner)
        idle()
        assertEquals(1, bannerViews().size)
        assertEquals(1, results.size)
    }

    @Test
    fun bannerThatFailsToLoadReportsErrorCode() {
        plugin.addAd("""{"advertising_type":"banner","advertising_id":"bad-id"}""")
        idle()
        val failed = results.single()
        assertEquals("advertising.onAdLoaded", failed.funcName)
        assertEquals(-1, failed.code)
        assertEquals("AdError(code=1, message=Invalid ad unit id: bad-id)", failed.json.getString("err_msg"))
    }

    @Test
    fun bannerShowHideAndDeleteEachActOnce() {
        plugin.addAd(banner)
        idle()
        plugin.showAd(banner)
        // Showing twice must still give one impression and one revenue report.
        plugin.showAd(banner)
        assertEquals(View.VISIBLE, bannerViews().single().visibility)
        assertTrue(logs("EventLogUtil").contains("event point accType=4 adId=ca-app-pub-1/2 adName=Admob buttonId=b7"))
        // Shown once: one impression and one revenue report in whole currency units.
        assertEquals(listOf("advertising.onAdLoaded", "advertising.onAdImpression"), funcNames())
        assertEquals(
            listOf("revenue ad_admob AdEventInfo(valueMicros=1.25, currencyCode=USD, precision=3, adSourceName=stand-in, " +
                "adSourceId=0, adSourceInstanceName=stand-in instance, adSourceInstanceId=1)"),
            logs("EventLogUtil").filter { it.startsWith("revenue") })

        plugin.hideAd(banner)
        plugin.hideAd(banner)
        assertEquals(View.GONE, bannerViews().single().visibility)

        // Delete removes the container at once, without idle, and a new addAd places a container
        // before any loading finishes.
        plugin.deleteAd(banner)
        assertEquals(0, bannerViews().size)
        plugin.addAd(banner)
        assertEquals(1, bannerViews().size)
    }

    @Test
    fun bannerClickReachesTheGame() {
        plugin.addAd(banner)
        idle()
        // Cleared so that only the click's results are compared.
        results.clear()
        ((bannerViews().single() as ViewGroup).getChildAt(0)).performClick()
        // One click gives clicked, opened and closed in that order, without idle.
        assertEquals(listOf("advertising.onAdClicked", "advertising.onAdOpened", "advertising.onAdClosed"), funcNames())
        assertTrue(results.all { it.json.getString("advertising_id") == "ca-app-pub-1/2" && it.json.getString("advertising_type") == "banner" })
    }

    @Test
    fun rewardedAdLoadsAndShowsOnce() {
        plugin.addAd(reward("ca-app-pub-1/3"))
        idle()
        assertEquals("event point accType=1 adId=ca-app-pub-1/3 adName=Admob buttonId=", logs("EventLogUtil")[0])
        assertEquals(listOf("advertising.onAdLoaded"), funcNames())
        assertEquals("""{"advertising_type":"reward","advertising_name":"admob","advertising_id":"ca-app-pub-1\/3"}""", results[0].json.toString())

        // The show sequence is opened, impression, earned reward, then closed.
        plugin.showAd(reward("ca-app-pub-1/3"))
        idle()
        assertEquals(
            listOf("advertising.onAdLoaded", "advertising.onAdOpened", "advertising.onAdImpression", "advertising.onEarnedReward", "advertising.onAdClosed"),
            funcNames())
        assertTrue(logs("EventLogUtil").last().startsWith("revenue ad_admob AdEventInfo(valueMicros=1.25, currencyCode=USD"))

        // The ad was dropped after it closed.
        plugin.showAd(reward("ca-app-pub-1/3"))
        // A failed show reaches the game as onAdOpened with code -1 and the error text in err_msg.
        assertEquals("advertising.onAdOpened", results.last().funcName)
        assertEquals(-1, results.last().code)
        assertEquals("The rewarded ad wasn't ready yet.", results.last().json.getString("err_msg"))
    }

    @Test
    fun rewardedAdErrors() {
        plugin.addAd(reward("bad-id"))
        idle()
        assertEquals(-1, results.single().code)
        assertEquals("AdError(code=1, message=Invalid ad unit id: bad-id)", results.single().json.getString("err_msg"))

        // A second show before the first has closed fails, which the game gets as a close.
        plugin.addAd(reward("ca-app-pub-1/4"))
        idle()
        plugin.showAd(reward("ca-app-pub-1/4"))
        plugin.showAd(reward("ca-app-pub-1/4"))
        // Cleared after both shows but before idle, so only the posted callbacks are compared: the
        // first show's full sequence, then one extra close.
        results.clear()
        idle()
        assertEquals(
            listOf("advertising.onAdOpened", "advertising.onAdImpression", "advertising.onEarnedReward", "advertising.onAdClosed", "advertising.onAdClosed"),
            funcNames())
    }

    @Test
    fun adInspectorOpensOnlyInDebugMode() {
        // Without usdk.debug, checkAd writes nothing under MobileAds.
        plugin.checkAd("{}")
        assertEquals(emptyList<String>(), logs("MobileAds"))
        // clearDebug in GameTest removes this again after the test.
        System.setProperty("usdk.debug", "true")
        plugin.checkAd("{}")
        assertEquals(listOf("ad inspector opened"), logs("MobileAds"))
    }

    @Test
    fun resumeAndPauseReachIronSource() {
        // These reach the plug-in only if it registered itself with LifecycleManager.
        LifecycleManager.getInstance().onResume()
        LifecycleManager.getInstance().onPause()
        assertEquals(listOf("onResume Activity", "onPause Activity"), logs("IronSource"))
    }
}
