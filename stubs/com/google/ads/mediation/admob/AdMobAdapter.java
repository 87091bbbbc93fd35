// Stand-in for the AdMob mediation adapter class (com.google.ads.mediation.admob.AdMobAdapter).
// Callers only name it as the key of a request's network extras (the "npa" flag).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
