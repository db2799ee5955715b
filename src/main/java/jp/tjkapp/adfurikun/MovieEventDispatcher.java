/*
 * Takes each movie-ad event from the SDK and passes it to the reward, interstitial and
 * native-ad-flex bridges, keyed by app id. A single shared instance is created lazily on the first
 * getInstance call, and the interstitial bridge registers that instance as the SDK listener. No
 * check is made here on which ad type an id belongs to, so all three bridges receive every event.
 * Error objects are reduced to their error-type ordinal before they are passed on, and start
 * events also carry the ad network key.
 */
package jp.tjkapp.adfurikun;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.movienativeadflex.cocos2dx.AdfurikunNativeAdFlexActivityBridge;
import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

public class MovieEventDispatcher implements AdfurikunMovieListener
{
    private static MovieEventDispatcher instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * registration passes the same listener.
     */
    public static MovieEventDispatcher getInstance() {
        if (instance == null) {
            instance = new MovieEventDispatcher();
        }
        return instance;
    }

    /**
     * Only the app id of movieData goes to the bridges, so movieData must be non-null.
     */
    @Override
    public void onAdClose(MovieData movieData) {

        // reward
        AdfurikunRewardActivityBridge.onAdClose(movieData.adfurikunAppId);

        // interstitial
        AdfurikunInterstitialActivityBridge.onAdClose(movieData.adfurikunAppId);

        // native
        AdfurikunNativeAdFlexActivityBridge.onAdClose(movieData.adfurikunAppId);
    }

    /**
     * Same fan-out as onAdClose: each bridge receives just the app id of the failed playback.
     */
    @Override
    public void onFailedPlaying(MovieData movieData) {

        // reward
        AdfurikunRewardActivityBridge.onFailedPlaying(movieData.adfurikunAppId);

        // interstitial
        AdfurikunInterstitialActivityBridge.onFailedPlaying(movieData.adfurikunAppId);

        // native
        AdfurikunNativeAdFlexActivityBridge.onFailedPlaying(movieData.adfurikunAppId);
    }

    /**
     * Reports completion to all three bridges by app id.
     */
    @Override
    public void onFinishedPlaying(MovieData movieData) {

        // reward
        AdfurikunRewardActivityBridge.onFinishedPlaying(movieData.adfurikunAppId);

        // interstitial
        AdfurikunInterstitialActivityBridge.onFinishedPlaying(movieData.adfurikunAppId);

        // native
        AdfurikunNativeAdFlexActivityBridge.onFinishedPlaying(movieData.adfurikunAppId);
    }

    /**
     * The int code sent is errorType's ordinal, so reordering that enum would change the codes
     * that receivers see.
     */
    @Override
    public void onPrepareFailure(String adfurikunAppId, AdfurikunMovieError movieError) {

        // reward
        AdfurikunRewardActivityBridge.onPrepareFailure(adfurikunAppId, movieError.errorType.ordinal());

        // interstitial
        AdfurikunInterstitialActivityBridge.onPrepareFailure(adfurikunAppId, movieError.errorType.ordinal());

        // native
        AdfurikunNativeAdFlexActivityBridge.onPrepareFailure(adfurikunAppId, movieError.errorType.ordinal());
    }

    /**
     * Each bridge gets the same id, whichever ad type registered it.
     */
    @Override
    public void onPrepareSuccess(String adfurikunAppId) {

        // reward
        AdfurikunRewardActivityBridge.onPrepareSuccess(adfurikunAppId);

        // interstitial
        AdfurikunInterstitialActivityBridge.onPrepareSuccess(adfurikunAppId);

        // native
        AdfurikunNativeAdFlexActivityBridge.onPrepareSuccess(adfurikunAppId);
    }

    /**
     * Each bridge also gets adnetworkKey, which identifies the network that served the playing ad.
     */
    @Override
    public void onStartPlaying(MovieData movieData) {

        // reward
        AdfurikunRewardActivityBridge.onStartPlaying(movieData.adfurikunAppId, movieData.adnetworkKey);

        // interstitial
        AdfurikunInterstitialActivityBridge.onStartPlaying(movieData.adfurikunAppId, movieData.adnetworkKey);

        // native
        AdfurikunNativeAdFlexActivityBridge.onStartPlaying(movieData.adfurikunAppId, movieData.adnetworkKey);
    }
}
