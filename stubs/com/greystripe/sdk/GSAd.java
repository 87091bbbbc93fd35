// Stand-in for Greystripe's ad type (com.greystripe.sdk.GSAd), the ad a listener callback names.
package com.greystripe.sdk;

public interface GSAd {
}
