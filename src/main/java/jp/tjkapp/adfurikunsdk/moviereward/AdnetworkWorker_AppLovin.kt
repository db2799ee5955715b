/*
 * Connects the AppLovin SDK to the adfurikun worker lifecycle so that it can load and show
 * interstitial or rewarded video ads. initWorker must run first: it reads the zone, sets consent,
 * obtains the SDK and builds one ad object for the worker's type. preload and loadAd request an
 * ad, and the shared load listener stores the result in loadedAd, which isPrepared and play check.
 * Display, playback and reward events arrive through listeners that are created once and reused,
 * and they drive the base-class callbacks and the isShown and isLoading flags.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.adview.AppLovinInterstitialAdDialog
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings

open class AdnetworkWorker_AppLovin : AdnetworkWorker() {

    /**
     * Each listener field stays null until its getter first creates it, and the same instance is
     * then reused by every later show and load.
     */
    private var rewardListener: AppLovinAdRewardListener? = null
    private var playbackListener: AppLovinAdVideoPlaybackListener? = null
    private var clickListener: AppLovinAdClickListener? = null
    private var displayListener: AppLovinAdDisplayListener? = null

    private lateinit var activity: Activity
    /**
     * Set while an ad is on screen, so that preload does not start a new request during display.
     */
    private var isShown = false

    private var sdk: AppLovinSdk? = null
    private var interstitialAd: AppLovinInterstitialAdDialog? = null
    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

    /**
     * Holds the most recent ad received by the load listener and is cleared only by destroy, so it
     * stays non-null after the ad is played.
     */
    internal var loadedAd: AppLovinAd? = null

    /**
     * A null zone means the default interstitial slot and an incentivized ad created without a
     * zone.
     */
    private var zoneId: String? = null

    private var loadListener: AppLovinAdLoadListener? = null
    private fun getRewardListener(): AppLovinAdRewardListener {
        if (null == rewardListener) {
            rewardListener = object : AppLovinAdRewardListener {
                override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
                    LogUtil.detail("adfurikun", getLogName() + " : rewardListener.validationRequestFailed")
                }

                override fun userOverQuota(ad: AppLovinAd?, errorMessage: Map<String, String>?) {
                    LogUtil.detail("adfurikun", getLogName() + " : rewardListener.userOverQuota")
                }

                override fun userRewardRejected(ad: AppLovinAd?, errorMessage: Map<String, String>?) {
                    LogUtil.detail("adfurikun", getLogName() + " 6000: rewardListener.userRewardRejected")
                }

                override fun userRewardVerified(ad: AppLovinAd?, errorMessage: Map<String, String>?) {
                    LogUtil.detail("adfurikun", getLogName() + " : rewardListener.userRewardVerified")
                }

                override fun userDeclinedToViewAd(ad: AppLovinAd?) {
                    LogUtil.detail("adfurikun", getLogName() + " : rewardListener.userDeclinedToViewAd")
                }
            }
        }

        return rewardListener!!
    }

    /**
     * A RuntimeException thrown while reading "zone_id" is treated the same as a missing zone and
     * yields null.
     */
    private fun getZoneId(): String? {
        val zoneId: String? = try {
            params.getString("zone_id")
        } catch (e: RuntimeException) {
            null
        }

        if (zoneId != null) {
            LogUtil.debug_w("adfurikun", getLogName() + "zone_id:" + zoneId)
        } else {
            LogUtil.debug_w("adfurikun", getLogName() + "no zone_id")
        }

        return zoneId
    }

    /**
     * Rewarded and interstitial checks are independent, so a request starts only for whichever ad
     * object exists; if neither exists, isLoading stays false and preload can try again.
     */
    private fun loadAd(listener: AppLovinAdLoadListener) {
        var started = false

        if (isRewardedType()) {
            incentivizedAd?.let {voAd ->
                started = true
                voAd.preload(listener)
            }
        }
        if (isInterstitialType()) {
            sdk?.let {voSdk ->
                interstitialAd?.let {
                    started = true
                    // A null zone falls back to the generic interstitial size request instead of a
                    // zone-specific one.
                    if (null == zoneId) {
                        voSdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, listener)
                    } else {
                        voSdk.adService.loadNextAdForZoneId(zoneId!!, listener)
                    }
                }
            }
        }

        // 呼び出しでloadを行ったのでtrue
        if (started) isLoading = true
    }

    private fun getLoadListener(): AppLovinAdLoadListener {
        if (null == loadListener) {
            loadListener = object : AppLovinAdLoadListener {
                override fun adReceived(appLovinAd: AppLovinAd) {
                    // isLoading is cleared on both success and failure, so the next preload is not
                    // skipped for good.
                    isLoading = false
                    loadedAd = appLovinAd
                    onLoaded()
                    LogUtil.debug("adfurikun", getLogName() + " : preload.adReceived ")
                }

                override fun failedToReceiveAd(errorCode: Int) {
                    // On failure the earlier loadedAd, if any, is kept.
                    isLoading = false
                    LogUtil.debug("adfurikun", getLogName() + " : preload.failedToReceiveAd")
                }
            }
        }

        return loadListener!!
    }

    private fun getPlaybackListener(): AppLovinAdVideoPlaybackListener {
        if (null == playbackListener) {
            playbackListener = object : AppLovinAdVideoPlaybackListener {
                override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
                    LogUtil.debug("adfurikun", getLogName() + " : playbackListener.videoPlaybackBegan")
                }

                override fun videoPlaybackEnded(appLovinAd: AppLovinAd, percentViewed: Double, fullyWatched: Boolean) {
                    LogUtil.debug("adfurikun", getLogName() + " : playbackListener.videoPlaybackEnded")
                    // Both conditions must hold, and percentViewed is truncated by toInt: 99.7
                    // becomes 99 and is reported as a play failure even when fullyWatched is true.
                    if (percentViewed.toInt() == 100 && fullyWatched) {
                        // onDismissed is called before onCompleted for a fully watched video.
                        onDismissed()
                        onCompleted()
                    } else {
                        notifyPlayFail()
                    }
                }
            }
        }

        return playbackListener!!
    }

    private fun getDisplayListener(): AppLovinAdDisplayListener {
        if (null == displayListener) {
            displayListener = object : AppLovinAdDisplayListener {
                override fun adDisplayed(appLovinAd: AppLovinAd) {
                    LogUtil.debug("adfurikun", getLogName() + " : displayListener.adDisplayed")
                    // While isShown is true, preload skips loading until adHidden clears it.
                    isShown = true

                    onImpression()
                    onImpressionLogged()
                }

                override fun adHidden(appLovinAd: AppLovinAd) {
                    mediator?.let {
                        // When the mediator's loadMode is 1, the next ad is requested right away,
                        // before the close callbacks run; otherwise loading waits for an outside
                        // preload call.
                        if (1 == it.loadMode) {
                            loadAd(getLoadListener())
                        }
                    }

                    isShown = false
                    LogUtil.debug("adfurikun", getLogName() + " : displayListener.adHidden")
                    onClosed()
                    onFinished()
                }
            }
        }

        return displayListener!!
    }

    private fun getClickListener(): AppLovinAdClickListener {
        if (null == clickListener) {
            clickListener = object : AppLovinAdClickListener {
                override fun adClicked(ad: AppLovinAd?) {
                    LogUtil.debug("adfurikun", getLogName() + " : clickListener.adClicked")
                }

            }
        }

        return clickListener!!
    }

    private var adnetworkKey = "6000"
    /**
     * Lets subclasses report a different network key through getAdnetworkKey.
     */
    protected fun setAdnetworkKey(adnetworkKey: String) {
        this.adnetworkKey = adnetworkKey
    }

    override fun destroy() {
        super.destroy()
        // Each ad object is dismissed before its reference is dropped, and zoneId is cleared as
        // well, so initWorker must run again before this worker can load.
        interstitialAd?.dismiss()
        incentivizedAd?.dismiss()

        interstitialAd = null
        incentivizedAd = null
        loadedAd = null
        zoneId = null
    }

    /**
     * Defaults to "6000" unless a subclass overrides it through setAdnetworkKey.
     */
    override fun getAdnetworkKey(): String {
        return adnetworkKey
    }

    override fun getAdnetworkName(): String {
        return "Applovin"
    }

    override fun initWorker() {
        // The activity is fetched first because the consent call, the SDK instance and the ad
        // objects all depend on it.
        activity = AdfurikunSdk.getInstance().currentActivity
        isShown = false

        // The zone must be read before the incentivized ad is created below, because creation
        // picks the zone-specific factory only when zoneId is set.
        zoneId = getZoneId()

        // Consent is set before the SDK instance is obtained.
        AppLovinPrivacySettings.setHasUserConsent(AdfurikunMovieOptions.hasUserConsent(), activity)

        val settings = AppLovinSdkSettings()
        sdk = AppLovinSdk.getInstance(
            "YOUR_APPLOVIN_SDK_KEY"
            , settings
            , activity.applicationContext
        )

        sdk?.let { voSdk ->
            val gamerId = userId
            // Any type that is not interstitial gets the incentivized ad, which carries the user
            // id for reward tracking.
            if (isInterstitialType()) {
                interstitialAd = AppLovinInterstitialAd
                    .create(voSdk, activity)
                interstitialAd?.let { voAd ->
                    voAd.setAdClickListener(getClickListener())
                    voAd.setAdDisplayListener(getDisplayListener())
                    voAd.setAdVideoPlaybackListener(getPlaybackListener())
                }
            } else {
                // 毎回初期化する
                incentivizedAd = if (null == zoneId) {
                    AppLovinIncentivizedInterstitial.create(voSdk)
                } else {
                    AppLovinIncentivizedInterstitial.create(zoneId, voSdk)
                }
                incentivizedAd?.setUserIdentifier(gamerId)
            }
        }

        // A null or blank package_name is replaced with a fixed label, and any other value is
        // lowercased.
        packageName = params.getString("package_name").let { vsPackageName ->
            var name = "パッケージ名が未設定"
            if (!vsPackageName.isNullOrBlank()) name = vsPackageName.toLowerCase()
            name
        }

        // finishInit is called even if the SDK or ad object was not created, so a failed setup
        // shows up later as isPrepared returning false.
        finishInit()
    }

    override fun isEnable(): Boolean {
        // Availability is decided by the network key and by whether the AppLovin SDK class can be
        // found.
        return isSdkAvailable(getAdnetworkKey(), "com.applovin.sdk.AppLovinSdk")
    }

    override fun isPrepared(): Boolean {
        // Ready only when nothing is playing, an ad has been loaded, and the ad object matching
        // the worker's type exists.
        var result = !isPlaying() && null != loadedAd
        result = result && ((isInterstitialType() && null != interstitialAd) || (isRewardedType() && null != incentivizedAd))

        LogUtil.debug("adfurikun", getLogName() + ": try isPrepared: " + result)
        return result
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        LogUtil.debug("adfurikun", getLogName() + " : play")
        // Interstitials render the stored loadedAd through the dialog, and the load listener is
        // attached to the dialog before showAndRender.
        if (isInterstitialType()) {
            var ready = false
            interstitialAd?.let { voAd ->
                loadedAd?.let { voLoadedAd ->
                    voAd.setAdLoadListener(getLoadListener())
                    voAd.showAndRender(voLoadedAd)
                    ready = true
                }
            }

            if (!ready) {
                LogUtil.debug_e("adfurikun", getLogName() + ": play failed mLoadedAd="
                        + (if (null == loadedAd) "null" else "not-null")
                        + ", mInterstitialAd="
                        + (if (null == interstitialAd) "null" else "not-null")
                )
            }
        } else {
            var ready = false
            // Rewarded play passes all four listeners on every show, so reward, playback, display
            // and click events reach the cached handlers.
            incentivizedAd?.let { voAd ->
                loadedAd?.let { voLoadedAd ->
                    voAd.show(
                        voLoadedAd
                        , activity
                        , getRewardListener()
                        , getPlaybackListener()
                        , getDisplayListener()
                        , getClickListener()
                    )
                    ready = true
                }
            }

            if (!ready) {
                LogUtil.debug_e("adfurikun", getLogName() + ": play failed mLoadedAd="
                        + (if (null == loadedAd) "null" else "not-null")
                        + ", mRewardAd="
                        + (if (null == incentivizedAd) "null" else "not-null")
                )
            }
        }

        // The playing flag is set whether or not an ad was actually shown.
        setPlaying(true)
    }

    override fun preload() {
        // A request already in flight blocks a second one, and isLoading is cleared only by the
        // load listener's callbacks.
        if (isLoading) {
            LogUtil.detail("adfurikun", getLogName() + " : preload() already loading. skip")
            return
        }
        // While an ad is displayed, no load starts here, and adHidden takes over reloading when
        // loadMode is 1.
        if (!isShown) {
            loadAd(getLoadListener())
        }
    }
}
