// Stand-in for Google Mobile Ads' global request settings
// (com.google.android.gms.ads.RequestConfiguration). With no ad network behind it there is
// nothing for the test device ids to change.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static class Builder {

        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
