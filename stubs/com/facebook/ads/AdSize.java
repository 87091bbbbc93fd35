// Stand-in for Facebook Audience Network's banner size (com.facebook.ads.AdSize).
package com.facebook.ads;

public final class AdSize {

    /** A full-width banner 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
