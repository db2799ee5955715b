/*
 * The cocos2d-x game's Activity (in a real game, its Cocos2dxActivity): it builds the SDK's two
 * cocos bridges and hands them its lifecycle. The game's own code then calls the bridges' statics
 * (see CocosGame), and the SDK answers through the bridges' native methods.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import jp.tjkapp.adfurikun.movieinterstitial.cocos2dx.AdfurikunInterstitialActivityBridge;
import jp.tjkapp.adfurikun.movienative.cocos2dx.AdfurikunNativeActivityBridge;

public class CocosHostActivity extends Activity {
    private AdfurikunInterstitialActivityBridge interstitialBridge;
    private AdfurikunNativeActivityBridge nativeBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A game runs full screen (its manifest sets this theme)
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        // Stands for the game's GL view
        setContentView(new FrameLayout(this));
        // Each bridge is given this activity, and the lifecycle methods below hand them its
        // callbacks.
        interstitialBridge = new AdfurikunInterstitialActivityBridge(this);
        nativeBridge = new AdfurikunNativeActivityBridge(this);
    }

    // The native bridge has no onStart or onStop: only the interstitial bridge gets them

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("host    onStart");
        interstitialBridge.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("host    onResume");
        interstitialBridge.onResume();
        nativeBridge.onResume();
    }

    @Override
    protected void onPause() {
        System.out.println("host    onPause");
        // The bridges pause before super.onPause, the reverse of onResume, where they follow
        // super.
        interstitialBridge.onPause();
        nativeBridge.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        System.out.println("host    onStop");
        interstitialBridge.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        System.out.println("host    onDestroy");
        // Both bridges are destroyed before super.onDestroy. For the interstitial bridge this
        // removes its app ids, so a new host starts them again.
        interstitialBridge.onDestroy();
        nativeBridge.onDestroy();
        super.onDestroy();
    }
}
