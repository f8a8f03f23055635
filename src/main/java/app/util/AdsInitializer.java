/*
 * Starts the mobile ads SDK and builds ad requests whose personalization follows the admob_status
 * preference that ConsentManager writes. initialize registers the test device hashes before
 * starting the SDK. createAdRequest reads the stored value on each call.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

public class AdsInitializer {
    public static void initialize(Context context) {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(PlanUtils.HASHES))
                .build());
        MobileAds.initialize(context);
    }

    public static AdRequest createAdRequest(Context ctx) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Without a stored consent status, non-personalized ads are requested.
        if (PlanUtils.getPlanPrefs(ctx).getInt("admob_status", ConsentStatus.NON_PERSONALIZED.ordinal()) == ConsentStatus.NON_PERSONALIZED.ordinal()) {
            // A stored -1 (non-EEA) or PERSONALIZED ordinal skips this block, so no npa extra is
            // sent.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

}
