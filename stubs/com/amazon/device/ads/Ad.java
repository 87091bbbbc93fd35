// Stand-in for Amazon Mobile Ads' ad type (com.amazon.device.ads.Ad), the ad a listener callback
// names.
package com.amazon.device.ads;

public interface Ad {
}
