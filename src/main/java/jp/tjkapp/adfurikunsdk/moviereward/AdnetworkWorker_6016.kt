/*
 * Wraps the Facebook Audience Network SDK as an ad worker that loads and shows either a rewarded
 * video or an interstitial, chosen by isRewardedType. initWorker must run first: it captures the
 * current activity and the placement_id parameter, and preload does nothing while that id is
 * missing. preload builds a fresh ad with its listener and starts a load guarded by isLoading. The
 * listener stores the ad in mRewardAd or mInterAd only when the loaded ad's placement matches.
 * isPrepared and play read those stored ads, and SDK callbacks pass impression, completion, close
 * and error events to the base worker, with isFinished limiting repeated impression reports.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.S2SRewardedVideoAdListener

class AdnetworkWorker_6016 : AdnetworkWorker() {
    override fun getAdnetworkKey(): String = "6016"

    override fun getAdnetworkName(): String = "Facebook Audience Networks"

    /**
     * Passes this worker's key and the fully qualified AdSettings class name to isSdkAvailable.
     */
    override fun isEnable(): Boolean {
        return isSdkAvailable(
            getAdnetworkKey(),
            "com.facebook.ads.AdSettings"
        )
    }

    override fun isProvideTestMode() = true

    /**
     * Set in initWorker and read by configureAdSettings, createRewardAd and createInterstitialAd,
     * so calling those before initWorker throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    /**
     * Stays null unless initWorker finds a non-empty placement_id, and preload returns early while
     * it is null.
     */
    private var placementId: String? = null

    /**
     * Holds an ad only after a matching onAdLoaded; null before that and again after destroy.
     */
    private var mRewardAd: RewardedVideoAd? = null
    private var mInterAd: InterstitialAd? = null

    override fun initWorker() {
        mActivity = AdfurikunSdk.getInstance().currentActivity

        val placementId = params.getString("placement_id")
        if (!placementId.isNullOrEmpty()) {
            this.placementId = placementId
            configureAdSettings()
        } else {
            LogUtil.debug_e("adfurikun", "${getLogName()}initWorker - placement_id is null or empty. can not init.")
        }
    }

    private fun configureAdSettings() {
        AdSettings.setVideoAutoplay(true)
        AdSettings.setVideoAutoplayOnMobile(true)

        val context = mActivity.applicationContext

        // The test ad type and test device are added only when the SDK reports test mode for the
        // application context.
        if (AdSettings.isTestMode(context)) {
            AdSettings.setTestAdType(AdSettings.TestAdType.VIDEO_HD_16_9_46S_APP_INSTALL)
            AdSettings.addTestDevice(TestModeInfo.fanHash)
        }
    }

    override fun preload() {
        if (placementId == null) {
            return
        }
        // A var property can't be smart cast, so the checked value is copied into a local val that
        // the listener closures also capture.
        val placementId = placementId!!
        if (isRewardedType) {
            val rewardAd = createRewardAd(placementId)
            // isLoading blocks a second load while one is pending; onAdLoaded and onError clear
            // it.
            if (!rewardAd.isAdLoaded && !isLoading) {
                isLoading = true
                rewardAd.loadAd()
            }
        } else {
            val interstitialAd = createInterstitialAd(placementId)
            if (!interstitialAd.isAdLoaded && !isLoading) {
                isLoading = true
                interstitialAd.loadAd()
            }
        }
    }

    private fun createRewardAd(placementId: String): RewardedVideoAd {
        val context = mActivity.applicationContext
        val rewardAd = RewardedVideoAd(context, placementId)

        rewardAd.setAdListener(object : S2SRewardedVideoAdListener {

            override fun onLoggingImpression(ad: Ad?) {
                // play resets isFinished to false, so impressions are reported only until the
                // showing is marked finished.
                if (!isFinished) {
                    LogUtil.debug("adfurikun", "${getLogName()} : Listener.onLoggingImpression")
                    onImpression()
                    onImpressionLogged()
                }
            }

            override fun onRewardedVideoCompleted() {
                if (!isFinished) {
                    LogUtil.debug("adfurikun", "${getLogName()} : Listener.onRewardedVideoCompleted")
                    setPlaying(false)
                    onDismissed()
                    onCompleted()
                    // Marking the showing finished makes later impression or completion callbacks
                    // for it be ignored until the next play.
                    isFinished = true
                }
            }

            override fun onAdLoaded(ad: Ad?) {
                isLoading = false
                ad?.let {
                    // Only an ad loaded for this worker's placement is kept
                    if (it.placementId != placementId) {
                        LogUtil.debug_e("adfurikun", "${getLogName()} : Listener.onAdLoaded placementId unmatched")
                        onLoadFailed()
                    } else {
                        // The stored ad is the listener's callback argument, which is assumed to
                        // be a RewardedVideoAd here.
                        this@AdnetworkWorker_6016.mRewardAd = ad as RewardedVideoAd
                        onLoaded()
                    }
                }

                // This also runs when ad is null, and then neither onLoaded nor onLoadFailed is
                // called.
                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onAdLoaded placementId=$placementId")
            }

            override fun onAdClicked(ad: Ad?) {
                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onAdClicked placementId=$placementId")
            }

            override fun onError(ad: Ad?, error: AdError?) {
                isLoading = false

                // A canceled preload only clears isLoading here and reports nothing to the base
                // worker.
                if (isPreloadCanceled()) {
                    return
                }

                // When error is null the report falls back to code 0 and an empty message.
                var code = 0
                var msg = ""
                if (error != null) {
                    code = error.errorCode
                    msg = error.errorMessage
                }

                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onError $code $msg")

                onError(code, msg)

                onFinished()
            }

            override fun onRewardedVideoClosed() {
                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onRewardedVideoClosed")

                // Close is forwarded whether or not isFinished is set, first onClosed, then
                // onFinished.
                onClosed()
                onFinished()
            }

            // Server-to-server reward results are only logged here and not passed to the base
            // worker.
            override fun onRewardServerSuccess() {
                LogUtil.debug("adfurikun", "${getLogName()} : [Server to Server] Listener.onRewardServerSuccess placementId=$placementId")
            }

            override fun onRewardServerFailed() {
                LogUtil.debug("adfurikun", "${getLogName()} : [Server to Server] Listener.onRewardServerFailed placementId=$placementId")
            }
        })

        return rewardAd
    }

    private fun createInterstitialAd(placementId: String): InterstitialAd {
        val context = mActivity.applicationContext
        val interstitialAd = InterstitialAd(context, placementId)

        interstitialAd.setAdListener(object : InterstitialAdListener {

            override fun onError(ad: Ad?, error: AdError?) {
                isLoading = false

                if (isPreloadCanceled()) {
                    return
                }

                var code = 0
                var msg = ""
                if (error != null) {
                    code = error.errorCode
                    msg = error.errorMessage
                }

                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onError $code $msg")

                onError(code, msg)

                onFinished()
            }

            override fun onAdLoaded(ad: Ad?) {
                isLoading = false
                // As with rewarded ads, a null ad leaves both onLoaded and onLoadFailed uncalled,
                // and only the log below runs.
                ad?.let {
                    // Only an ad loaded for this worker's placement is kept
                    if (it.placementId != placementId) {
                        LogUtil.debug_e("adfurikun", "${getLogName()} : Listener.onAdLoaded placementId unmatched")
                        onLoadFailed()
                    } else {
                        this@AdnetworkWorker_6016.mInterAd = ad as InterstitialAd
                        onLoaded()
                    }
                }

                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onAdLoaded placementId=$placementId")
            }

            override fun onAdClicked(ad: Ad?) {
                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onAdClicked placementId=$placementId")
            }

            override fun onLoggingImpression(ad: Ad?) {
                if (!isFinished) {
                    LogUtil.debug("adfurikun", "${getLogName()} : Listener.onLoggingImpression")
                    onImpression()
                    onImpressionLogged()
                    // For interstitials isFinished is set at the first impression, so repeat
                    // impression callbacks are dropped until the next play.
                    isFinished = true
                }
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onInterstitialDisplayed")
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                LogUtil.debug("adfurikun", "${getLogName()} : Listener.onInterstitialDismissed")

                // Dismissing an interstitial counts as a full view, reported in the order
                // dismissed, completed, closed, then finished.
                onDismissed()
                onCompleted()
                onClosed()
                onFinished()
            }
        })

        return interstitialAd
    }

    /**
     * Ready only when the stored ad of the current type is loaded, not invalidated, and its
     * preload was not canceled. For example, a loaded but invalidated ad gives false, and so does
     * a null stored ad.
     */
    override fun isPrepared(): Boolean {
        var ready = false
        if (isRewardedType) {
            mRewardAd?.let {
                if (it.isAdLoaded) {
                    ready = it.isAdLoaded && !it.isAdInvalidated && !isPreloadCanceled()
                }
            }
        } else {
            mInterAd?.let {
                ready = it.isAdLoaded && !it.isAdInvalidated && !isPreloadCanceled()
            }
        }

        LogUtil.debug("adfurikun", "${getLogName()}: try isPrepared: $ready")

        return ready
    }

    override fun play() {
        LogUtil.debug("adfurikun", "${getLogName()} : play")

        // Reset before showing so this showing's impression and completion callbacks are reported.
        isFinished = false

        if (isRewardedType) {
            mRewardAd?.show()
        } else {
            mInterAd?.show()
        }

        setPlaying(true)
    }

    /**
     * Both ads are released regardless of type, and their references are cleared, so isPrepared
     * returns false until a new load succeeds.
     */
    override fun destroy() {
        mRewardAd?.destroy()
        mRewardAd = null

        mInterAd?.destroy()
        mInterAd = null
    }
}
