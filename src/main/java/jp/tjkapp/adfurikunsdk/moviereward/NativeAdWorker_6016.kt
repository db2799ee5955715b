/*
 * Connects Facebook Audience Network native ads to the SDK's NativeAdWorker contract under network
 * key "6016". initWorker stores the current Activity and placement id, and preload starts a
 * NativeAd load on the UI thread. The shared NativeAdListener receives the loaded ad, stores it,
 * builds a MediaView with a video renderer and reports a loaded info object. prepareAdView then
 * builds a white RelativeLayout container: a media layer with AdChoices in its corner, and a
 * bottom bar with icon, texts and call-to-action. Each child is sized in proportion to the
 * requested width and height, while resizeAdView reruns only that sizing. initWorker must run
 * first because every later step reads the lateinit mActivity.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.common.util.AppUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.DefaultMediaViewVideoRenderer
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView

/**
 * Facebook AN（Audience Network） Native Advertising API用Worker
 */
internal class NativeAdWorker_6016 : NativeAdWorker() {

    // Facebook AN用パラメータ
    private lateinit var mActivity: Activity
    /**
     * Stays null when params has no placement_id, and preload passes it to the NativeAd
     * constructor as it is.
     */
    private var mPlacementId: String? = null

    // mediaView
    var mediaView: MediaView? = null
        /**
         * Only createMediaView assigns this and only destroy clears it, so it tracks the media
         * view of the most recently loaded ad.
         */
        private set

    // mediaViewVideoRenderer
    var mediaViewVideoRenderer: DefaultMediaViewVideoRenderer? = null
        /**
         * Set together with mediaView in createMediaView, and read by sizeMediaViews to size the
         * video area and its play button.
         */
        private set

    // nativeAd
    internal var nativeAd: NativeAd? = null

    // NativeAdListener
    private var nativeAdListener: NativeAdListener? = null

    // MediaViewListener
    private var mediaViewListener: MediaViewListener? = null

    // container
    private var container: RelativeLayout? = null

    /*
        各サブViewのID
     */
    // Main Media（動画）
    private val mediaViewId = 101

    // Ad Icon
    private val adIconId = 102

    // Advertiser Name
    private val advertiserNameId = 103

    // Body Text
    private val bodyTextId = 104

    // ADChoice
    private val adChoicesId = 105

    // CTAボタン
    private val ctaId = 106

    // ctaLayout等、各サブViewを格納するLayoutのID
    private val bottomLayoutId = 107

    // MediaViewVideoRendererのheight:parentHeight
    private val mediaHeightRatio = 0.8

    // BottomLayoutのheight:parentHeight
    private val bottomHeightRatio = 0.2

    // Variety of view's margin.dp from parentLayout.
    private val edgeMarginDp = 4

    /**
     * Must be called before preload, prepareAdView, resizeAdView or createMediaView, since all of
     * them read mActivity and would throw while it is uninitialized.
     */
    override fun initWorker() {
        // JSONから必要なパラメータを取得する
        mActivity = AdfurikunSdk.getInstance().currentActivity
        val placementID = params.getString("placement_id")
        // When the parameter is missing, any previously stored placement id is kept.
        if (null != placementID) {
            mPlacementId = placementID
        }
    }

    /**
     * Does nothing here; video progress reaches the worker only through the MediaViewListener
     * callbacks.
     */
    override fun play() {}

    override fun preload() {
        // The ad is created and loaded on the UI thread, and the listener callbacks that touch
        // views follow from it.
        mActivity.runOnUiThread {
            // Clears the field so isPrepared returns false until onAdLoaded stores the new ad. The
            // local below shadows the field, so the listener is the only path by which a loaded ad
            // reaches it.
            nativeAd = null
            val nativeAd = NativeAd(mActivity, mPlacementId)
            // Repeated preloads all get the same lazily created listener instance.
            nativeAd.setAdListener(getNativeAdListener())
            nativeAd.loadAd()
        }
    }

    override fun isPrepared(): Boolean {
        // All three checks must pass, so an ad that loaded and was later invalidated reports
        // false.
        val prepared = nativeAd != null && nativeAd!!.isAdLoaded && !nativeAd!!.isAdInvalidated
        LogUtil.debug("adfurikun", "NativeAdWorker_6016 isPrepared: $prepared")
        return prepared
    }

    override fun prepareAdView(
            width: Int,
            height: Int
    ) {
        // Always passes needRegister true, so the custom layout is built and registered with the
        // ad. Off the UI thread this is posted and runs later.
        mActivity.runOnUiThread { renderAd(width, height, true) }
    }

    override fun resizeAdView(
            width: Int,
            height: Int
    ) {
        // Only resizes the views that already exist, and does nothing before the first render or
        // after destroy, when container is null.
        mActivity.runOnUiThread { layoutContainer(width, height) }
    }

    override fun getAdView(): View? {
        // Null until the posted render has run and again after destroy, and each render replaces
        // it with a new container, so callers should fetch it again after prepareAdView.
        return container
    }

    override fun destroy() {
        // Base cleanup runs first, then the media view is destroyed and the ad unregistered before
        // all references are dropped.
        super.destroy()
        mediaView?.let {
            it.destroy()
            mediaView = null
        }
        // Unregistering detaches the ad from the container views it was registered with in
        // renderAd.
        nativeAd?.let {
            it.unregisterView()
            nativeAd = null
        }
        mediaViewVideoRenderer = null
        container = null
        nativeAdListener = null
        mediaViewListener = null
    }

    override fun isEnable(): Boolean {
        // Availability is decided by the base helper from the network key and the Audience Network
        // class name.
        return isSdkAvailable("6016", "com.facebook.ads.AdSettings")
    }

    override fun getAdnetworkKey(): String {
        return "6016"
    }

    /**
     * Setup Rendered Ad View
     */
    private fun renderAd(
            width: Int,
            height: Int,
            needRegister: Boolean
    ) {
        // 既に MediaView表示済みならなにもしない
        if (mediaView != null && mediaView!!.parent != null) {
            // Once the current MediaView is attached to a parent, later renders do nothing until a
            // new load creates a fresh MediaView, so size changes must go through resizeAdView.
            return
        }
        // Without a loaded ad nothing is built. The ad is unregistered first so it is never
        // registered against two view sets.
        nativeAd?.let { nativeAd ->
            nativeAd.unregisterView()

            // needRegister: trueの場合、View作成およびレイアウト
            if (needRegister) {
                // Order matters: the fresh container must exist before the media layer and the
                // bottom bar are added, and the bar is added later so it draws above the media.
                resetContainer()

                addMediaAndChoices(nativeAd)

                buildAdInfoViews(nativeAd)

                val clickableViews = ArrayList<View>()

                // CallToActionボタンをClickableViewsに追加する
                container?.findViewById<View>(ctaId)?.let {
                    clickableViews.add(it)
                }

                // AdIconがある場合はAdIconも Clickable に登録
                val adIconView = container?.findViewById<AdIconView>(adIconId)
                // The icon is passed to registration only when buildAdInfoViews created one, which
                // happens only when the ad supplied an icon.
                if (container != null && adIconView != null) {
                    nativeAd.registerViewForInteraction(container, mediaView, adIconView)
                } else {
                    nativeAd.registerViewForInteraction(container, mediaView)
                }

                // 初回レイアウト
                layoutContainer(width, height)
                return
            }

            // テンプレートのNativeAdViewで表示
            val adView = NativeAdView.render(mActivity, nativeAd, NativeAdView.Type.HEIGHT_400)
            // Template path: the rendered NativeAdView is added to whatever container exists.
            // Nothing is added if there is none.
            container?.addView(adView)
        }
    }

    /**
     * MediaViewとAdChoicesをレイアウトする
     *
     * @param nativeAd
     */
    private fun addMediaAndChoices(nativeAd: NativeAd) {
        // Wrapping the media view and AdChoices in one RelativeLayout lets AdChoices overlay the
        // media's top-right corner.
        val relativeLayout = RelativeLayout(mActivity)
        mediaView?.let {
            it.id = mediaViewId
            relativeLayout.addView(it)
        }

        // The AdChoices badge is created only when the ad provides an AdChoices icon.
        if (nativeAd.adChoicesIcon != null) {
            val adChoicesView = AdChoicesView(mActivity, nativeAd, true)
            adChoicesView.id = adChoicesId
            val adChoiceParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            adChoiceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // A margin of edgeMarginDp, 4 dp, converted to pixels for this Activity's density.
            adChoiceParams.rightMargin = AppUtils.convertDpToPx(mActivity, edgeMarginDp).toInt()
            adChoicesView.layoutParams = adChoiceParams
            relativeLayout.addView(adChoicesView)
        }

        // An empty layer, with no media view and no AdChoices, is never added to the container.
        if (relativeLayout.childCount > 0) {
            container?.addView(relativeLayout)
        }
    }

    /**
     * 再レイアウト
     */
    private fun sizeMediaViews(
            container: RelativeLayout,
            width: Int,
            height: Int
    ) {
        // For example, height 500 gives mediaHeight 400.
        val mediaHeight = (height * mediaHeightRatio).toInt()

        // MediaViewは上部
        mediaView?.let {
            // The MediaView takes the full width and height, for example 600 by 500, while the
            // renderer below gets 600 by 400 centered horizontally.
            val params = RelativeLayout.LayoutParams(width, height).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            it.layoutParams = params
        }

        // MediaViewVideoRendererは、mediaViewより mediaHeightRatioで指定したサイズだけ小さい
        mediaViewVideoRenderer?.let {
            val params = RelativeLayout.LayoutParams(width, mediaHeight).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            it.layoutParams = params

            // VideoRendererの子(Button)のサイズを再指定
            val rendererLayout = it.getChildAt(0) as? RelativeLayout
            // Walks a fixed child path inside the renderer: first child, then its second child,
            // then that child's first. The safe casts mean any other structure simply skips the
            // button resize.
            val buttonLayout = rendererLayout?.getChildAt(1) as? RelativeLayout
            val btnPlay = buttonLayout?.getChildAt(0)
            btnPlay?.let { btnPlay ->
                val durationBtnSize = height / 7
                // The play button becomes a square of height / 7, for example 500 / 7 = 71 px.
                btnPlay.layoutParams.width = durationBtnSize
                btnPlay.layoutParams.height = durationBtnSize
            }
        }

        container.findViewById<AdChoicesView>(adChoicesId)?.let {
            // AdChoices becomes a square of 14 % of mediaHeight, for example 400 * 0.14 = 56 px.
            val adChoiceSize = (mediaHeight * 0.14).toInt()
            val layoutParams = it.layoutParams
            layoutParams.width = adChoiceSize
            layoutParams.height = adChoiceSize
            // Reassigning the params, rather than only mutating them, makes the view request a new
            // layout.
            it.layoutParams = layoutParams
        }
    }

    private fun scaleChildViews(
            container: RelativeLayout,
            width: Int,
            height: Int
    ) {
        // The bar height is 20 % of the height, multiplied by the Util ratio. For example, height
        // 500 with a ratio of 1.0 gives 100 px.
        val bottomHeight = height * bottomHeightRatio * Util.getNativeAdRatioFromRelative(width, height)

        // BottomLayout サイズ決定
        container.findViewById<RelativeLayout>(bottomLayoutId)?.let {
            val layoutParams = it.layoutParams
            // Replaces the WRAP_CONTENT height set in buildAdInfoViews with the computed bar
            // height.
            layoutParams.height = bottomHeight.toInt()
            it.layoutParams = layoutParams
        }

        // AdIcon: bottomHeightの 80 % 大きさ
        container.findViewById<AdIconView>(adIconId)?.let {
            // With bottomHeight 100 the icon becomes an 80 by 80 px square, replacing the
            // MATCH_PARENT width it was created with.
            val iconSize = (bottomHeight * 0.8).toInt()
            val layoutParams = it.layoutParams
            layoutParams.width = iconSize
            layoutParams.height = iconSize
        }

        // CallToActionの高さはbottomHeightの80%
        container.findViewById<TextView>(ctaId)?.let {
            // With bottomHeight 100 the button is 80 px tall with a 30 px text size.
            it.layoutParams.height = (0.8 * bottomHeight).toInt()
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.3 * bottomHeight).toFloat())
        }

        // AdProviderName's fontSizeは、bottomHeightの40%
        container.findViewById<TextView>(advertiserNameId)?.let {
            // With bottomHeight 100 this is a 40 px text size.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.4 * bottomHeight).toFloat())
        }

        // AdDescription's fontSizeは、bottomHeightの20%
        container.findViewById<TextView>(bodyTextId)?.let {
            // With bottomHeight 100 this is a 20 px text size.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (bottomHeight * 0.2).toFloat())
        }
    }

    /**
     * Build Ad Informations.
     *
     * @param nativeAd
     */
    private fun buildAdInfoViews(nativeAd: NativeAd) {
        // Bottom bar pinned to the container's bottom. Its height stays WRAP_CONTENT until
        // scaleChildViews sets it.
        val ctaLayout = RelativeLayout(mActivity).apply {
            id = bottomLayoutId
            val params = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            layoutParams = params
        }

        // アイコン
        nativeAd.adIcon?.let {
            // Created only when the ad has an icon image. The container lookup by adIconId in
            // renderAd depends on this id.
            val adIconView = AdIconView(mActivity).apply {
                id = adIconId
                layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = AppUtils.convertDpToPx(mActivity, edgeMarginDp).toInt()
                }
            }
            ctaLayout.addView(adIconView)
        }

        // CallToActionボタン
        nativeAd.adCallToAction?.let {
            // The button needs both non-null text and hasCallToAction, so either one missing
            // leaves the bar without a CTA.
            if (!nativeAd.hasCallToAction()) {
                return@let
            }
            val callToActionView = TextView(mActivity).apply {
                id = ctaId
                text = it
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)

                val gradientDrawable = GradientDrawable().apply {
                    cornerRadius = AppUtils.convertDpToPx(mActivity, 5).toFloat()
                    setColor(Color.parseColor("#4286F4"))
                }

                setBackgroundDrawable(gradientDrawable)

                val paddingSize = AppUtils.convertDpToPx(mActivity, edgeMarginDp).toInt()
                setPadding(paddingSize, 0, paddingSize, 0)

                // Pinned to the right edge and vertically centered, so the text column can anchor
                // itself to its left.
                layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = AppUtils.convertDpToPx(mActivity, edgeMarginDp).toInt()
                }
            }
            ctaLayout.addView(callToActionView)
        }

        // TextArea:Advertiser, Description
        LinearLayout(mActivity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                // Places the text column between the icon and the CTA by their ids. Both anchors
                // are siblings within ctaLayout.
                addRule(RelativeLayout.RIGHT_OF, adIconId)
                addRule(RelativeLayout.LEFT_OF, ctaId)
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = AppUtils.convertDpToPx(mActivity, edgeMarginDp).toInt()
                rightMargin = AppUtils.convertDpToPx(mActivity, edgeMarginDp).toInt()
            }

            // 広告元
            nativeAd.advertiserName?.let {
                val adProviderNameView = TextView(mActivity).apply {
                    id = advertiserNameId
                    text = it
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                }
                addView(adProviderNameView)
            }

            // 広告説明文
            nativeAd.adBodyText?.let {
                val adDescription = TextView(mActivity).apply {
                    id = bodyTextId
                    text = it
                    layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                }
                addView(adDescription)
            }

            // 追加
            if (this@apply.childCount > 0) {
                ctaLayout.addView(this@apply)
            }
        }

        // 追加
        if (ctaLayout.childCount > 0) {
            container?.addView(ctaLayout)
        }
    }

    /**
     * Containerの初期化
     */
    private fun resetContainer() {
        // Already Exists Ad's Container
        container?.let {
            // The old container is emptied and detached from its host view, so it disappears from
            // screen before the replacement exists.
            it.removeAllViews()
            val parentView = it.parent as? ViewGroup
            parentView?.removeView(it)
        }

        // Create Set ups for Ad's Container
        container = RelativeLayout(mActivity).apply {
            // The new container is not attached anywhere here. The host must obtain it through
            // getAdView.
            setBackgroundColor(Color.WHITE)
        }
    }

    private fun layoutContainer(
            width: Int,
            height: Int
    ) {
        // The container gets FrameLayout params centered at the requested size, then both sizing
        // passes use the same width and height.
        container?.let {
            // ReSize
            it.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)

            // 子Viewを再レイアウト
            sizeMediaViews(it, width, height)
            scaleChildViews(it, width, height)
        }
    }

    /**
     * Create mediaView
     */
    internal fun createMediaView() {
        // Called from onAdLoaded for each loaded ad, so the mediaView and mediaViewVideoRenderer
        // fields always refer to the latest ad's views.
        mediaView = MediaView(mActivity).apply {
            mediaViewVideoRenderer = DefaultMediaViewVideoRenderer(mActivity).apply {
                // The renderer is attached to this MediaView, and sizeMediaViews later sizes it
                // separately from the MediaView.
                setVideoRenderer(this)
            }
            setListener(getMediaViewListener())
        }
    }

    /**
     * Getter: NativeAdListener
     */
    private fun getNativeAdListener(): NativeAdListener {
        // The listener is built once and reused across loads, and destroy clears it so the next
        // preload builds a new one.
        if (nativeAdListener == null) {
            nativeAdListener = object : NativeAdListener {
                override fun onAdLoaded(ad: Ad?) {
                    if (null != ad) {
                        // The placement id is taken from the delivered ad and used in the loaded
                        // notification and the log.
                        val placementId = ad.placementId
                        // The field is set before createMediaView and notifyLoaded, so both
                        // see the loaded ad.
                        nativeAd = ad as NativeAd
                        createMediaView()
                        // The loaded notification carries this worker, the network key, the
                        // placement id and a FanParts built from this worker and the stored ad.
                        notifyLoaded(AdfurikunMovieNativeAdInfo(this@NativeAdWorker_6016, "6016", placementId,
                                FanParts(this@NativeAdWorker_6016, nativeAd)))
                        LogUtil.debug("adfurikun", "NativeAdWorker_6016: NativeAdListener.onAdLoaded　placementId=$placementId")
                    } else {
                        // A null ad is only logged. No loaded or error notification is sent, so
                        // isPrepared stays false.
                        LogUtil.debug_e("adfurikun", "NativeAdWorker_6016: NativeAdListener.onAdLoaded received empty ad (null)")
                    }
                }

                /**
                 * Click広告をクリックしたとき
                 */
                override fun onAdClicked(ad: Ad?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: NativeAdListener.onAdClicked")
                    // Clicks on the registered views are forwarded to the base class notification.
                    notifyClick()
                }

                /**
                 * impression効果測定用
                 */
                override fun onLoggingImpression(ad: Ad?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: NativeAdListener.onLoggingImpression")
                    // The ad's impression callback is forwarded to the base class impression
                    // notification.
                    notifyImpression()
                }

                /**
                 * AD読み込み失敗した場合
                 */
                override fun onError(
                        ad: Ad?,
                        e: AdError?
                ) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: NativeAdListener.onError:${e?.errorMessage}")
                    // Every load error is reported with the same PLAYER_ITEM_PLAY_FAILURE type,
                    // whatever the AdError contains. Its message appears only in the log.
                    notifyError(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
                }

                /**
                 * AD素材のバックグランドでのダウンロードが完了した場合
                 */
                override fun onMediaDownloaded(ad: Ad?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: NativeAdListener.onMediaDownloaded")
                }
            }
        }
        return nativeAdListener!!
    }

    /**
     * Getter: MediaViewListener
     */
    private fun getMediaViewListener(): MediaViewListener {
        if (mediaViewListener == null) {
            mediaViewListener = object : MediaViewListener {
                /**
                 * 動画の再生イベント
                 */
                override fun onPlay(mediaView: MediaView?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onPlay")
                }

                /**
                 * 動画Player動画の一時停止したときのイベント
                 */
                override fun onPause(mediaView: MediaView?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onPause")
                }

                /**
                 * 動画の再生完了時
                 */
                override fun onComplete(mediaView: MediaView?) {
                    // The base-class isVideoCompleted flag makes repeated onComplete callbacks
                    // report the finish only once, until something else resets the flag.
                    if (isVideoCompleted) {
                        return
                    }
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onComplete")
                    notifyVideoFinished(false)
                    isVideoCompleted = true
                }

                /**
                 * フルスクリーンモードに切り替わるとき
                 */
                override fun onEnterFullscreen(mediaView: MediaView?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onEnterFullscreen")
                }

                /**
                 *フルスクリーンモードから抜け出すとき
                 */
                override fun onExitFullscreen(mediaView: MediaView?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onExitFullscreen")
                }

                /**
                 * フルスクリーン再生時のPlayerがバックグランドになったときのイベント
                 */
                override fun onFullscreenBackground(mediaView: MediaView?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onFullscreenBackground")
                }

                /**
                 * フルスクリーン再生時のPlayerがフォアグランに戻るときのイベント
                 */
                override fun onFullscreenForeground(mediaView: MediaView?) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onFullscreenForeground")
                }

                /**
                 * Player動画の音量が変わるときのイベント
                 */
                override fun onVolumeChange(
                        mediaView: MediaView?,
                        volume: Float
                ) {
                    LogUtil.debug("adfurikun", "NativeAdWorker_6016: MediaViewListener.onVolumeChange")
                }
            }
        }
        return mediaViewListener!!
    }
}
