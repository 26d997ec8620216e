// Stand-in for the maker's ad library: serves no ads.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import java.util.ArrayList;
import java.util.List;

/**
 * getNativeAds always returns a new empty list.
 */
public class NativeAdProvider {
    private static final NativeAdProvider INSTANCE = new NativeAdProvider();

    public static NativeAdProvider getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return new ArrayList<>();
    }
}
