// Stand-in for the Messenger platform SDK's share parameters
// (com.facebook.messenger.ShareToMessengerParams): the content Uri and its MIME type.
package com.facebook.messenger;

import android.net.Uri;

/**
 * Unlike the Messenger SDK's class, it carries no metadata or external Uri.
 */
public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Builder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    public static class Builder {

        private final Uri uri;
        private final String mimeType;

        Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
