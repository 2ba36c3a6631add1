/*
 * Connects the SDK's advertising template to Google Mobile Ads. One shared instance registers
 * itself for lifecycle events, runs a consent check before starting MobileAds, and serves banner
 * and rewarded ads driven by JSON parameter strings. addAd builds the banner container or loads a
 * rewarded ad into a map keyed by ad unit id; showAd attaches full-screen callbacks and shows the
 * stored ad, which leaves the map once dismissed or failing to show. Results return through
 * AdCallback as JSON from getRewardBackJson, and event points and paid revenue go to EventLogUtil.
 */
package com.dh.usdk.plugin.admob

import android.app.Activity
import android.os.Bundle
import com.dh.ulibrary.UsdkInfoManager
import com.dh.ulibrary.common.exception.InitException
import com.dh.ulibrary.internal.log.LogUtils
import com.dh.usdk.core.internal.manager.LifecycleManager
import com.dh.usdk.core.internal.manager.LifecycleObserver
import com.dh.usdk.module.advertising.interfaces.IAdvertisingTemplate
import com.dh.usdk.module.advertising.internal.AdCallback
import com.dh.usdk.module.advertising.internal.AdEventInfo
import com.dh.usdk.module.advertising.internal.EventLogUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.ironsource.mediationsdk.IronSource
import com.vungle.warren.Vungle
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * Acts as both a lifecycle observer and an advertising template; the companion builds the only
 * instance this class creates itself.
 */
class AdmobPluginImpl : LifecycleObserver(), IAdvertisingTemplate {
	/**
	 * Created by the first banner addAd and cleared only by a banner deleteAd.
	 */
	private var adViewContainer: AdBannerViewContainer? = null
	/**
	 * Holds only rewarded ads that loaded and have not yet been dismissed or failed to show, so an
	 * entry means the ad is ready.
	 */
	private val mRewardedAdMap: MutableMap<String, RewardedAd> = LinkedHashMap()
	/**
	 * Must be set through setPluginName before any callback JSON is built, since reading it
	 * earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var pluginName: String
	
	companion object {
		
		
		@JvmStatic
		@get:JvmName("getInstance")
		val instance: AdmobPluginImpl
		
		/**
		 * The nested object is initialised on first use, so the instance and its lifecycle
		 * registration come into being when the companion is first touched.
		 */
		private object Holder {
			val holder = AdmobPluginImpl()
		}
		
		init {
			instance = Holder.holder
		}
	}
	
	fun getPluginName(): String {
		return pluginName
	}
	
	/**
	 * Registering at construction lets the singleton receive onResume and onPause from its first
	 * use.
	 */
	init {
		LifecycleManager.getInstance().registerObserver(this)
	}
	
	override fun onCreate(activity: Activity) {
		super.onCreate(activity)
	
	}
	
	/**
	 * success is reported at once while consent and MobileAds start asynchronously; failed is
	 * never invoked here.
	 */
	override fun init(success: () -> Unit, failed: (cause: InitException) -> Unit) {
		LogUtils.d("AdmobPluginImpl:init")
		loadForm()
		success.invoke()
	}
	
	/**
	 * 请求展示Ump 同意关系
	 */
	private fun loadForm() {
		val activity = UsdkInfoManager.getInstance().activity
		// Set tag for under age of consent. false means users are not under age
		// of consent.
		val params = ConsentRequestParameters
			.Builder()
			.setTagForUnderAgeOfConsent(false)
			.build()

		val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
		// Both callbacks run later, after the consent status has been refreshed.
		consentInformation.requestConsentInfoUpdate(
			activity,
			params,
			{
				// The form is loaded only when the consent platform reports that one is available;
				// without one, MobileAds starts here when consent allows ad requests.
				if (consentInformation.isConsentFormAvailable) {
					loadForm(activity, consentInformation)
				} else if (consentInformation.canRequestAds()) {
					MobileAds.initialize(activity) {
						LogUtils.d("AdmobPluginImpl:init")
					}
				}
			},
			{
				// Handle the error.
				LogUtils.d("Handle the error" + it.message)
			})
	}
	
	/**
	 * Starts MobileAds when ads may already be requested, then loads the form and shows it only
	 * while consent is still REQUIRED; after each dismissal it passes the outcome to IronSource
	 * and Vungle and calls itself again, so the form keeps returning until the status leaves
	 * REQUIRED.
	 */
	private fun loadForm(
		activity: Activity,
		consentInformation: ConsentInformation,
	) {
		if (consentInformation.canRequestAds()) {
			
			MobileAds.initialize(UsdkInfoManager.getInstance().activity) {
				LogUtils.d("AdmobPluginImpl:init")
			}
		}
		
		UserMessagingPlatform.loadConsentForm(
			activity,
			{ consentForm ->
				if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
					consentForm.show(
						activity
					) {
						// Handle dismissal by reloading form.
						if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
							//ironSource同意数据上报
							IronSource.setConsent(true)
							IronSource.setMetaData("do_not_sell", "true")
							//Vungle同意数据上报
							Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0")
							Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
						} else if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
							//ironSource同意数据上报
							IronSource.setConsent(false)
							IronSource.setMetaData("do_not_sell", "true")
							//Vungle同意数据上报
							Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0")
							Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT)
						}
						loadForm(
							activity,
							consentInformation
						)
					}
				}
			},
			{
				// Handle the error.
				LogUtils.d("Handle the error" + it.message)
			}
		)
	}
	
	/**
	 * Any advertising_type other than banner or reward is ignored, and missing keys read as empty
	 * strings via optString.
	 */
	override fun addAd(params: String) {
		LogUtils.d("AdmobPluginImpl:addAd")
		val jsonObject = JSONObject(params)
		val type = jsonObject.optString("advertising_type")
		if (type == "banner") {
			val bundle = Bundle()
			val ad_id = jsonObject.optString("advertising_id")
			reportEventPoint(type = 1,adId = ad_id)
			bundle.putString("ad_id", ad_id)
			// A later banner addAd while a container exists keeps the old container; only the
			// event point for the new id is sent.
			if (adViewContainer == null) {
				adViewContainer =
					AdBannerViewContainer(UsdkInfoManager.getInstance().activity, bundle)
			}
		} else if (type == "reward") {
			val adRequest = AdRequest.Builder().build()
			val ad_id = jsonObject.optString("advertising_id")
			reportEventPoint(type = 1,adId = ad_id)
			RewardedAd.load(UsdkInfoManager.getInstance().activity,ad_id, adRequest, object :
				RewardedAdLoadCallback() {
				override fun onAdFailedToLoad(adError: LoadAdError) {
					LogUtils.d(adError.toString())
					// Clears any earlier ad stored under the same id and reports the failure with
					// code -1.
					mRewardedAdMap.remove(ad_id)
					val rewardBackJson = getRewardBackJson(ad_id)
					rewardBackJson.put("err_msg", adError.toString())
					AdCallback.onAdLoaded(rewardBackJson, -1)
				}
				
				override fun onAdLoaded(rewardedAd: RewardedAd) {
					LogUtils.d("Ad was loaded.")
					// The map key is the loaded ad's own adUnitId.
					val ad_id = rewardedAd.adUnitId
					mRewardedAdMap[ad_id] = rewardedAd
					AdCallback.onAdLoaded(getRewardBackJson(ad_id))
					rewardedAd.setOnPaidEventListener {
						val info = AdEventInfo()
						// Micros become units by dividing by one million, e.g. 2,500,000 micros
						// gives 2.5.
						info.valueMicros= it.valueMicros / 1000000.0f
						info.currencyCode=it.currencyCode
						info.precision=it.precisionType.toString()
						val adapterResponseInfo: AdapterResponseInfo? = rewardedAd.responseInfo.loadedAdapterResponseInfo
						// Calling toString on a null adapter value yields the text "null" instead
						// of failing.
						info.adSourceName=adapterResponseInfo?.adSourceName.toString()
						info.adSourceId=adapterResponseInfo?.adSourceId.toString()
						info.adSourceInstanceName=adapterResponseInfo?.adSourceInstanceName.toString()
						info.adSourceInstanceId=adapterResponseInfo?.adSourceInstanceId.toString()
						EventLogUtil.reportRevenueInfo(info,"ad_admob")
					}
				}
			})
		}
	}
	
	/**
	 * The show event point (type 4) is sent before the type is checked, and getString throws
	 * JSONException when advertising_type is absent.
	 */
	override fun showAd(params: String) {
		LogUtils.d("AdmobPluginImpl:showAd")
		val jsonObject = JSONObject(params)
		val ad_id = jsonObject.optString("advertising_id")
		val button_id = jsonObject.optString("button_id")
		reportEventPoint(type = 4, adId = ad_id, buttonId = button_id)
		val type = jsonObject.getString("advertising_type")
		if (type == "banner") {
			adViewContainer?.onStart()
		} else if (type == "reward") {
			val ad = mRewardedAdMap[ad_id]
			if (ad != null) {
				// The callback is attached before show so the opened and impression events are not
				// missed.
				ad.fullScreenContentCallback = object : FullScreenContentCallback() {
					override fun onAdClicked() {
						// Called when a click is recorded for an ad.
						LogUtils.d("AdmobPluginImpl:Ad was clicked.")
						AdCallback.onAdClicked(getRewardBackJson(ad_id))
					}
					
					override fun onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						// Remove the ad reference so you don't show the ad a second time.
						AdCallback.onAdClosed(getRewardBackJson(ad_id))
						LogUtils.d("AdmobPluginImpl:Ad dismissed fullscreen content.")
						// Removal forces a fresh addAd before the same id can be shown again.
						mRewardedAdMap.remove(ad_id)
					}
					
					override fun onAdFailedToShowFullScreenContent(adError: AdError) {
						LogUtils.d("AdmobPluginImpl:Ad failed to show fullscreen content.")
						AdCallback.onAdClosed(getRewardBackJson(ad_id))
						mRewardedAdMap.remove(ad_id)
					}
					
					override fun onAdImpression() {
						// Called when an impression is recorded for an ad.
						AdCallback.onAdImpression(getRewardBackJson(ad_id))
						LogUtils.d("AdmobPluginImpl:Ad recorded an impression.")
					}
					
					override fun onAdShowedFullScreenContent() {
						// Called when ad is shown.
						AdCallback.onAdOpened(getRewardBackJson(ad_id))
						LogUtils.d("AdmobPluginImpl:Ad showed fullscreen content.")
					}
				}
			}
			// The map lookup matches the earlier ad lookup, so ad is non-null inside this branch.
			if (mRewardedAdMap[ad_id] != null) {
				LogUtils.d("mRewardedAdMap show address=${mRewardedAdMap[ad_id].toString()}")
				ad?.show(UsdkInfoManager.getInstance().activity,
					OnUserEarnedRewardListener { rewardItem ->
						LogUtils.d("AdmobPluginImpl:Ad onEarnedReward,amount=" + rewardItem.amount + " type=" + rewardItem.type)
						AdCallback.onEarnedReward(getRewardBackJson(ad_id))
					})
			} else {
				LogUtils.d("The rewarded ad wasn't ready yet.")
				val rewardBackJson = getRewardBackJson(ad_id)
				rewardBackJson.put("err_msg", "The rewarded ad wasn't ready yet.")
				// An ad that is not ready is reported as an open result with code -1.
				AdCallback.onAdOpened(rewardBackJson, -1)
			}
			
		}
	}
	
	/**
	 * Only banners react; the banner container is paused via onStop and can be resumed by showAd.
	 */
	override fun hideAd(params: String) {
		LogUtils.d("AdmobPluginImpl:hideAd")
		val jsonObject = JSONObject(params)
		val type = jsonObject.getString("advertising_type")
		if (type == "banner") {
			adViewContainer?.onStop()
		} else if (type == "reward") {
		
		}
	}
	
	override fun deleteAd(params: String) {
		LogUtils.d("AdmobPluginImpl:deleteAd")
		val jsonObject = JSONObject(params)
		val type = jsonObject.getString("advertising_type")
		if (type == "banner") {
			// Destroying and nulling the container lets the next banner addAd build a new one.
			adViewContainer?.onDestroy()
			adViewContainer = null
		} else if (type == "reward") {
		
		}
	}
	
	override fun checkAd(params: String) {
		// The ad inspector opens only in debug logging builds; otherwise the call does nothing.
		if (!LogUtils.isDebug()) {
			return
		}
		MobileAds.openAdInspector(UsdkInfoManager.getInstance().activity) { error ->
			// Error will be non-null if ad inspector closed due to an error.
		}
	}
	
	/**
	 * Builds a new object per call, so callers may add err_msg without affecting others; the name
	 * comes from the shared instance.
	 */
	fun getRewardBackJson(adId: String): JSONObject {
		val jsonObject = JSONObject()
		jsonObject.put("advertising_type", "reward")
		jsonObject.put("advertising_name", instance.getPluginName())
		jsonObject.put("advertising_id", adId)
		return jsonObject
	}
	
	override fun getChannelVersion(): String {
		return "21.3.0"
	}
	
	override fun getPluginVersion(): String {
		return "1.1.11"
	}
	
	override fun setPluginName(pluginName: String) {
		this.pluginName = pluginName
	}
	
	/**
	 * Resume and pause are forwarded to IronSource with the current activity from UsdkInfoManager.
	 */
	override fun onResume() {
		super.onResume()
		LogUtils.d("Admob onResume")
		IronSource.onResume(UsdkInfoManager.getInstance().activity)
	}
	
	override fun onPause() {
		super.onPause()
		LogUtils.d("Admob onPause")
		IronSource.onPause(UsdkInfoManager.getInstance().activity)
	}
	
	/**
	 * Every event point is tagged with the fixed ad name "Admob", and buttonId defaults to empty.
	 */
	private fun reportEventPoint(type: Int, adId: String, buttonId: String="") {
		EventLogUtil.reportEventPoint(
			accType = type,
			adId = adId,
			adName = "Admob",
			buttonId = buttonId
		)
	}
}
