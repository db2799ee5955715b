/*
 * Mutable settings holder that AdView reads while building and laying out its children; AdView
 * also writes the width and height back on every resize. Getters and setters do no validation, so
 * null configs, zero sizes and empty URLs pass straight through, and AdView decides what each
 * means, usually by skipping the feature that needs it.
 */
package com.ad.view;

import java.io.File;

public class AdOptions {

    /**
     * Pixel sizes for AdView's layout params; both resize methods overwrite them, and a negative
     * value such as -1 means MATCH_PARENT there.
     */
    private int width;
    private int height;
    private String videoUrl;
    private File videoFile;
    /**
     * AdView builds an end card only when this has text, and never for an HTML NATIVE_AD.
     */
    private String endCardUrl;
    /**
     * When true AdView builds no video player and no skip, sound or click overlays, and
     * refreshState goes straight to the finished end card.
     */
    private boolean closeDisabled;
    /**
     * NATIVE_AD turns on once-a-second visibility polling for video; NATIVE_AD_FLEX gets a
     * half-transparent black backdrop instead of a solid one.
     */
    private AdType adView;
    private OverlayInfo clickConfig;
    private MediaInfo skipConfig;
    /**
     * AdView drives the privacy icon and card from this; it needs a name and an icon, and getSize
     * is compared with elapsed seconds to reveal the icon.
     */
    private IconInfo endCardConfig;
    private PrivacyConfig privacyConfig;
    /**
     * HTML makes AdView use its HTML player and drop every video-only overlay.
     */
    private MediaType mediaType = MediaType.VIDEO;
    private boolean soundEnabled = true;
    /**
     * The sound toggle appears only when this is true, the media is video and close is not
     * disabled.
     */
    private boolean showSoundButton = false;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public boolean isCloseDisabled() {
        return closeDisabled;
    }

    public boolean isShowSoundButton() {
        return showSoundButton;
    }

    public AdType getAdView() {
        return adView;
    }

    public OverlayInfo getClickConfig() {
        return clickConfig;
    }

    public MediaInfo getSkipConfig() {
        return skipConfig;
    }

    public IconInfo getEndCardConfig() {
        return endCardConfig;
    }

    public PrivacyConfig getPrivacyConfig() {
        return privacyConfig;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setWidth(int width) {
        this.width = width;
    }



    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public void setCloseDisabled(boolean closeDisabled) {
        this.closeDisabled = closeDisabled;
    }

    public void setShowSoundButton(boolean showSoundButton) {
        this.showSoundButton = showSoundButton;
    }

    public void setAdView(AdType adView) {
        this.adView = adView;
    }

    public void setClickConfig(OverlayInfo clickConfig) {
        this.clickConfig = clickConfig;
    }

    public void setEndCardConfig(IconInfo endCardConfig) {
        this.endCardConfig = endCardConfig;
    }

    public void setSkipConfig(MediaInfo skipConfig) {
        this.skipConfig = skipConfig;
    }

    public void setPrivacyConfig(PrivacyConfig privacyConfig) {
        this.privacyConfig = privacyConfig;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public enum AdType {REWARD, INTERSTITIAL, NATIVE_AD, NATIVE_AD_FLEX}

    public enum MediaType {VIDEO, HTML}
    public enum SourceType {URL, HTML}

}
