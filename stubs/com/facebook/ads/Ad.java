// Stand-in for Facebook Audience Network's ad type (com.facebook.ads.Ad), the ad a listener
// callback names.
package com.facebook.ads;

public interface Ad {
}
