// Stand-in for Greystripe's fetch error codes (com.greystripe.sdk.GSAdErrorCode).
package com.greystripe.sdk;

public enum GSAdErrorCode {
    NO_AD,
    NETWORK_ERROR
}
