// Stand-in for the AppLovin SDK, to build and run this project here.
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
