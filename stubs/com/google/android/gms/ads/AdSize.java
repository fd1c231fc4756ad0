// Stand-in for the ad service's banner sizes, which are not available here. Sizes are in dp.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    /**
     * The constructor is package-private here, while the library's is public.
     */
    AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
