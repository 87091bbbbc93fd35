// Stand-in for the Appodeal SDK's initialization listener
// (com.appodeal.ads.initializing.ApdInitializationCallback). The stand-in passes an empty list:
// no errors.
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<?> errors);
}
