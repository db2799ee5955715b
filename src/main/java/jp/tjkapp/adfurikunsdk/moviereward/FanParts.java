package jp.tjkapp.adfurikunsdk.moviereward;

import com.facebook.ads.NativeAd;

/**
 * The Audience Network parts of a loaded native ad, kept with its ad info.
 */
class FanParts {
	final NativeAdWorker worker;
	final NativeAd nativeAd;

	FanParts(NativeAdWorker worker, NativeAd nativeAd) {
		this.worker = worker;
		this.nativeAd = nativeAd;
	}
}
