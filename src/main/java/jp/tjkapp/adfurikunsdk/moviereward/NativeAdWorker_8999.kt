/*
 * Wraps a JS-tag web view as a native ad worker. initWorker gathers the mediator's HTML-bearing ad
 * details and posts creation of the view, whose callbacks are turned into the worker's notify
 * calls. preload waits for that view to exist, play loads its HTML on a posted task, and destroy
 * removes it. Until the posted creation has run, isPrepared is false and the view-dependent
 * methods do nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

import java.util.ArrayList

internal class NativeAdWorker_8999 : NativeAdWorker() {
    private var jsTagView: AdfurikunJSTagView? = null

    override fun getAdView(): View? {
        return jsTagView
    }

    override fun resizeAdView(width: Int, height: Int) {
        jsTagView?.changeSize(width, height)
    }

    override fun destroy() {
        // The field is cleared after remove, so later pause, resume, play and resize calls become
        // no-ops.
        jsTagView?.let {
            it.remove()
            jsTagView = null
        }
        super.destroy()
    }

    override fun getAdnetworkKey(): String {
        return "8999"
    }

    override fun initWorker() {
        val adInfoDetailList = ArrayList<AdInfoDetail>()
        // These defaults apply only when the mediator has no ad info; otherwise the config's pixel
        // rate, display time and timer interval replace them.
        var viewableDefinition = ViewableDefinition(50, 1000L, 1000L)
        var loadMode = DeliveryWeightMode.WATERFALL
        mediator?.getInfo?.let { getInfo ->
            getInfo.getAdInfo()?.let { adInfo ->
                loadMode = adInfo.loadModeEnum
                adInfo.adInfoConfig.let {
                    viewableDefinition = ViewableDefinition(it.vimpPixelRate, it.vimpDisplayTime, it.vimpTimerInterval)
                }
                // Only JS tag networks (keys starting with "8") that carry HTML
                adInfo.adInfoDetailArray?.forEach { detail ->
                    if (detail.adnetworkKey.startsWith("8")) {
                        // Entries with null or blank HTML are dropped; if none remain, no view is
                        // ever created.
                        if (!detail.html.isNullOrBlank()) {
                            adInfoDetailList.add(detail)
                        }
                    }
                }
            }
        }
        val mediator = mediator as NativeAdMovieMediator
        // This listener only logs; results reach the caller through the view callbacks below.
        mediator.setLoadListener(object: AdfurikunNativeAdLoadListener {
            override fun onNativeAdLoadFinish(adInfo: AdfurikunMovieNativeAdInfo, adfurikunAppId: String) {
                LogUtil.debug("adfurikun/NativeAdWorker_8999", "loadListener onNativeAdLoadFinish called")
            }

            override fun onNativeAdLoadError(error: AdfurikunMovieError, adfurikunAppId: String) {
                LogUtil.debug("adfurikun/NativeAdWorker_8999", "loadListener onNativeAdLoadError called")
            }
        })
        if (adInfoDetailList.isNotEmpty()) {
            // The view is built in a posted task, so jsTagView is still null when initWorker
            // returns.
            Util.post {
                jsTagView = AdfurikunJSTagView(AdfurikunSdk.getInstance().appContext, viewHolder.width, viewHolder.height, loadMode, adInfoDetailList, viewableDefinition).apply {
                    setAdfurikunJSTagViewListener(object : AdfurikunJSTagView.AdfurikunJSTagViewListener {
                        override fun onAdLoadError(adnetworkKey: String) {
                            LogUtil.debug("adfurikun/NativeAdWorker_8999", "JSTag 在庫なし $adnetworkKey")
                            // A load failure is routed through onShowError, so it is reported as a
                            // PLAYER_ITEM_PLAY_FAILURE error.
                            onShowError(adnetworkKey)
                        }

                        override fun onAdLoadFinished(adnetworkKey: String) {
                            LogUtil.debug("adfurikun/NativeAdWorker_8999", "JSTag 在庫あり $adnetworkKey")
                            // This reports the worker's own network key rather than the key passed
                            // to the callback.
                            notifyLoaded(AdfurikunMovieNativeAdInfo(this@NativeAdWorker_8999, this@NativeAdWorker_8999.adnetworkKey, ""))
                        }

                        override fun onAdRender(adnetworkKey: String) {
                            LogUtil.debug("adfurikun/NativeAdWorker_8999", "JSTag Render $adnetworkKey")
                            notifyRendered(adnetworkKey)
                        }

                        override fun onClicked(adnetworkKey: String) {
                            notifyClick()
                            // A click is reported as a click followed by a video-finished notice
                            // with false.
                            notifyVideoFinished(false)
                        }

                        override fun onShow(adnetworkKey: String) {
                            notifyImpression()
                        }

                        override fun onShowError(adnetworkKey: String) {
                            notifyError(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
                        }
                    })
                }
            }
        }
    }

    override fun isEnable(): Boolean {
        return true
    }

    override fun isPrepared(): Boolean {
        // This is true as soon as the view exists, before any HTML has loaded.
        return jsTagView != null
    }

    override fun pausePlayback() {
        jsTagView?.pause()
    }

    override fun play() {
        // The view is captured before posting, so the posted load still uses it even if destroy
        // clears the field first.
        jsTagView?.let {
            Util.post {
                it.loadHTML()
            }
        }
    }

    override fun preload() {
        // The first block polls until the posted view creation has run, and then the second block
        // reports the ad as loaded.
        TimerLooper().waitCondition(
            20L,
            10L,
            {
                jsTagView != null
            },
            {
                notifyLoaded(AdfurikunMovieNativeAdInfo(this, adnetworkKey, ""))
            }
        )
    }

    override fun resume() {
        jsTagView?.resume()
    }
}
