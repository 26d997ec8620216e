// Stand-in for the ad service's native ad; never instantiated since no ads are served.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    /** Headline. */
    public abstract String a();

    /** Call to action. */
    public abstract String e();

    /** Advertiser. */
    public abstract String f();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();
}
