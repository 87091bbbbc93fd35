/*
 * Builds interstitial, rewarded and banner ad loaders that all share one AdRequestFactory, which
 * is built from the string given to the constructor. The same factory is handed to the
 * AdInfoCollector stored in a. Each load method creates its loader at once on the calling thread
 * and passes a Runnable that calls loadAd to l_2.a. Interstitial and rewarded loaders are put into
 * b under the placement id only when their listener reports a loaded ad. Banners get a null
 * listener and are not stored.
 */
package ads.scar;

import android.content.Context;
import android.widget.RelativeLayout;

import ads.collect.AdInfoCollector;
import ads.common.AdLoadListener;
import ads.common.AdPlacement;
import ads.config.AdRequestConfig;
import ads.formats.BannerAdLoader;
import ads.formats.InterstitialAdLoader;
import ads.formats.RewardedAdLoader;
import ads.request.AdRequestFactory;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

public class ScarAdapter extends k_2 {
    private AdRequestFactory adapter;

    public ScarAdapter(d_2 scarAdapterHandler,
                       String s) {
        super(scarAdapterHandler);

        // The factory is created before the collector because the collector is given this same
        // instance, and every loader below also uses it.
        adapter = new AdRequestFactory(new AdRequestConfig(s));
        this.a = new AdInfoCollector(adapter);
    }

    @Override
    public void d(Context context,
                  final AdPlacement id,
                  i_2 adLoadCallback) {
        final InterstitialAdLoader loader = new InterstitialAdLoader(context, adapter, id, d, adLoadCallback);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is stored only in the success callback, so a load that never
                        // reports onAdLoaded adds no entry for this id.
                        ScarAdapter.this.b.put(id.getId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void e(Context context,
                  final AdPlacement id,
                  h adLoadCallback) {
        final RewardedAdLoader loader = new RewardedAdLoader(context, adapter, id, d, adLoadCallback);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.b.put(id.getId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context,
                  RelativeLayout parentLayout,
                  final AdPlacement id,
                  int i,
                  int i2,
                  com.unity3d.scar.adapter.common.g bannerListener) {
        final BannerAdLoader bannerAd = new BannerAdLoader(context, parentLayout, adapter, id, i, i2, d, bannerListener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                // Unlike the other two formats, no listener is passed here and the banner loader
                // is never put into b.
                bannerAd.loadAd(null);
            }
        });
    }
}
