// Stand-in for the ad service's native ad base: only holds the Image type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Unlike the ad SDK's Image, this one lacks getUri and getScale.
 */
public class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
