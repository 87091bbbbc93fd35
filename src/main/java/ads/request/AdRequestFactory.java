/*
 * Builds AdMob ad requests from a shared config. Each call starts a fresh builder that carries the
 * config's request agent and its AdMob network extras, and can attach an ad string before
 * building.
 */
package ads.request;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import ads.config.AdRequestConfig;

public class AdRequestFactory {
    private AdRequestConfig config;

    public AdRequestFactory(AdRequestConfig config) {
        this.config = config;
    }

    public AdRequest.Builder createBuilder() {
        return new AdRequest.Builder()
                .setRequestAgent(config.getRequestAgent())
                .addNetworkExtrasBundle(AdMobAdapter.class, config.getNetworkExtras());
    }

    public AdRequest buildRequest() {
        return createBuilder().build();
    }

    /**
     * The ad string goes on top of the same base builder, so the agent and extras still apply.
     */
    public AdRequest buildRequestWithAdString(String adString) {
        return createBuilder().setAdString(adString).build();
    }

}
