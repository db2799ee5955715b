/*
 * Callbacks through which AdView reports an ad's lifecycle to its host: preparation, start, pause
 * and resume, clicks, failures, skips, sound changes and closing.
 */
package com.ad.view;

public interface AdListener {

    void onPrepared();

    void onStart();

    void onFinish(boolean allowed);

    void onClicked(AdView.EventType type);

    void onFailure(AdView.FailureType error, String info);

    void onClose(boolean fully);

    void onSkip();

    void onChangedPlayTime(int elapsedTime, int totalTime);

    void onSoundChange(boolean soundOn);

    void onReplay();

    void onPause();

    void onResume();
}
