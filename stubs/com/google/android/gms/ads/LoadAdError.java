// Stand-in for Google Mobile Ads' load error (com.google.android.gms.ads.LoadAdError): the code and
// message of a failed load, which is the only kind of load there is without the ad network.
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }

    /** The failure every load ends in here: there is no ad network to fill the request. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad network available: no ad to show");
    }
}
