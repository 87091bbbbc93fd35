// Stand-in for the Play licence library's policy type (com.google.android.vending.licensing.Policy)
// and the reason code of the only answer the licence-server stand-in gives.
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 2;
}
