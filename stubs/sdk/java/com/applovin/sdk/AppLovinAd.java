// Stand-in for the AppLovin SDK, to build and run this project here.
package com.applovin.sdk;

// A received ad; the stand-in's ads carry nothing but themselves.
public class AppLovinAd {

    AppLovinAd() {
    }
}
