// Stand-in for Google Mobile Ads' initialization result
// (com.google.android.gms.ads.initialization.InitializationStatus). There are no mediation
// adapters to report on, so it carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
