// Stand-in for the ad service's native ad; never instantiated since no ads are served.
package com.google.android.gms.ads.formats;

/**
 * Declares only five getters, while the ad SDK's class also has body, price, store and images.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();
}
