// Stand-in for Amazon Mobile Ads' loaded-ad description (com.amazon.device.ads.AdProperties).
// No ad ever loads here, so none is ever made.
package com.amazon.device.ads;

public class AdProperties {

    private AdProperties() {
    }
}
