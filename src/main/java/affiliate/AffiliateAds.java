/*
 * Loads, caches and acts on affiliate ad specs for a plan through one shared instance. setup
 * restores the last response from plan preferences as JSON, then calls fetchAdSpec when the cached
 * copy is older than a remote-config interval or belongs to another plan. fetchAdSpec runs an
 * asynchronous Retrofit request, and a successful reply replaces the response field and is saved
 * by savePolicy, so the field can change after setup returns. getAdSpecs and getDisplayCount read
 * that field, and openAd finds an ad by id and starts a web or intent action, optionally behind a
 * confirmation dialog.
 */
package affiliate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.api.AdApi;

import billing.BillingManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.wellatra.mytravelnote.server.vo.AdResponse;
import com.wellatra.mytravelnote.server.vo.AdSpec;

import retrofit2.Retrofit;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import app.model.PlanData;

import app.util.LicenseChecker;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

public class AffiliateAds {

    /**
     * Shared default of 3; getAdSpecs overwrites it with the response's priority whenever that is
     * nonzero, and the new value stays for later calls.
     */
    public static int priority = 3;
    /**
     * Last parsed response; set to null when ads are disabled or the cached JSON fails to parse.
     */
    private AdResponse response;
    /**
     * Decrypted once and reused; if decryption yields nothing it stays empty, so the next fetch
     * tries again.
     */
    private String apiKey;

    public static AffiliateAds getInstance() {
        return AffiliateAds.InstanceHolder.INSTANCE;
    }



    public void setup(Context context, int dayPosition, PlanData plan, Realm realm) {
        // Clearing the response makes getDisplayCount return 0 and getAdSpecs return null.
        if (!isEnabled(context)) {
            response = null;
            return;
        }

        String json = PlanUtils.getPlanPrefs(context).getString("affiliate_policy_json", "");
        // With no cached JSON, any response already held from an earlier call is kept.
        if (!TextUtils.isEmpty(json)) {
            try {
                response = new Gson().fromJson(json, AdResponse.class);
            } catch (Exception e) {
                logEvent("get ad fail", e.toString());
                response = null;
            }
        }
        getCarrierCountry(context);
        // With an interval of 24, a save older than 86,400,000 ms triggers a fetch; an interval of
        // 0 makes every setup fetch.
        long validTimeInHour = FirebaseRemoteConfig.getInstance().getLong("remote_affiliate_policy_interval");
        // A value of 0, meaning never saved or reset by setEnabled(false), forces a fetch.
        long savedTime = PlanUtils.getPlanPrefs(context).getLong("last_update_affiliate_policy", 0);
        // Ads kept for another trip are fetched again for this one.
        if (savedTime + TimeUnit.HOURS.toMillis(validTimeInHour) < System.currentTimeMillis()
                || PlanUtils.getPlanPrefs(context).getLong("affiliate_policy_planid", 0) != plan.getRecordId()) {
            PlanUtils.logError( "get ad spec from server");
            fetchAdSpec(context, dayPosition, plan, realm);
        } else {
            PlanUtils.logError( "already saved ad spec interver "+validTimeInHour);
        }

        // Debug builds fetch here regardless of the cache check above.
        if (PlanUtils.isDebug()) {
            PlanUtils.logError( "get ad spec from server dev");
            fetchAdSpec(context, dayPosition, plan, realm);
        }
    }

    private void fetchAdSpec(Context context, int dayPosition, PlanData plan, Realm realm) {
        // Retrofit's builder rejects a base URL that does not end with a slash, so this value must
        // end in one.
        String api = FirebaseRemoteConfig.getInstance().getString("remote_aws_domain");
        if (PlanUtils.isDebug()) {
            api = "https://api.backend.example/default/";
        }
        // Decryption only runs while no key is cached from an earlier fetch.
        if (TextUtils.isEmpty(apiKey)) {
            String encodeApikey = FirebaseRemoteConfig.getInstance().getString("remote_aws_api_key");
            byte[] encBytes = LicenseChecker.hexToBytes(encodeApikey);
            if (encBytes != null) {
                // the first two bytes go into the key, the remaining bytes hold the encrypted api key
                SecretKey key = LicenseChecker.buildAesKey(encBytes[0], encBytes[1], context);
                // An input of n bytes leaves n - 2 bytes of ciphertext after the two key bytes.
                byte[] dataBytes = new byte[encBytes.length - 2];
                System.arraycopy(encBytes, 2, dataBytes, 0, dataBytes.length);
                apiKey = LicenseChecker.decryptAes(dataBytes, key);
            }
            if (TextUtils.isEmpty(apiKey)) {
                // The label tells whether the remote value itself was empty or only the decrypted
                // result was.
                logEvent("getSpecFail", TextUtils.isEmpty(encodeApikey) ? "enc key null" : "api key null "+encodeApikey);
                PlanUtils.logDebug( "api key null");
                return;
            }

        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(api)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();

        // Either the network operator's first three digits or the locale's lowercase country code.
        String cc = getCarrierCountry(context);
        String lang = Locale.getDefault().getISO3Language();
        // get(0) runs even when the preference exists, so the plan needs at least one tag.
        String similarCc = PlanUtils.getPlanPrefs(context).getString("current_plan_country", plan.getTags().get(0));

        // dayPosition 1 looks up day index 0; a day without a country falls back to the same
        // default as above.
        if (dayPosition > 0) {
            String dayCc = TripShareUtils.getDayCountryCode(realm, plan, dayPosition - 1);
            if (!TextUtils.isEmpty(dayCc)) {
                similarCc = dayCc;
            } else {
                similarCc = PlanUtils.getPlanPrefs(context).getString("current_plan_country", plan.getTags().get(0));
            }
        }
        PlanUtils.logDebugTagged( "days cc", similarCc);
        // Two-digit year, month and day with no separators, always six characters.
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");

        String startDate = format.format(plan.getStartDate());
        String endDate = format.format(plan.getEndDate());

        AdApi adApi = retrofit.create(AdApi.class);

        // The premium flag is sent as 1 or 0; enqueue returns at once and the callbacks below run
        // later.
        adApi.getAdSpec(apiKey, cc, lang.toLowerCase(), dayPosition, 170201, "android", similarCc.toLowerCase(), BillingManager.getInstance().hasPremiumPurchase() ? 1 : 0, plan.getPosition(), startDate, endDate).enqueue(new retrofit2.Callback<AdResponse>() {
            @Override
            public void onFailure(retrofit2.Call<AdResponse> call, Throwable t) {
                PlanUtils.logThrowable("get add spec fail", t);
            }

            @Override
            public void onResponse(retrofit2.Call<AdResponse> call, retrofit2.Response<AdResponse> response) {
                PlanUtils.logDebugTagged(  "response", response.toString());

                try {
                    int code = response.code();
                    if (response.isSuccessful()) {
                        // The field is replaced before saving, so an exception in the lines below
                        // leaves the new response in memory but not in preferences.
                        AffiliateAds.this.response = response.body();
                        PlanUtils.logErrorTagged("get ad spec", "count " + AffiliateAds.this.response.getCount());
                        for (AdSpec data : AffiliateAds.this.response.getAds()) {
                            PlanUtils.logDebugTagged("get ad spec", data.toString());
                        }
                        // The saved time and plan id are what setup and getAdSpecs compare against
                        // next.
                        savePolicy(context, new Gson().toJson(AffiliateAds.this.response), System.currentTimeMillis(), plan.getRecordId());
                    } else {
                       // The timestamp is not updated on an error code, so the next setup fetches
                       // again.
                       logEvent("response error", "code " + code);
                    }
                } catch (Exception e) {
                    PlanUtils.logException("get response fail", e);
                }
            }
        });


    }

    /**
     * Any exception, such as no telephony service or an operator string shorter than three
     * characters, falls back to the default locale's country in lowercase, which can be empty.
     */
    private String getCarrierCountry(Context context) {
        String cc;
        try {
            cc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator().substring(0, 3);
        } catch (Exception e) {
            cc = Locale.getDefault().getCountry().toLowerCase();
        }
        return cc;
    }

    /**
     * Slot count from the server, or 0 with no response.
     */
    public int getDisplayCount() {
        return  response != null? response.getSlotcnt() : 0;
    }

    /**
     * Returns null when there is no response, its count is zero, or the saved plan id differs from
     * plandid; otherwise it also updates the static priority.
     */
    public List<AdSpec> getAdSpecs(Context context, long plandid) {
        long  cachedPlan = PlanUtils.getPlanPrefs(context).getLong("affiliate_policy_planid", 0);
        if (response != null && response.getCount() != 0 && cachedPlan == plandid) {
            priority = response.getPriority() == 0? priority : response.getPriority();
            return response.getAds();
        }
        return null;
    }

    public boolean isEnabled(Context context) {
        // Non-premium users always get ads; premium users follow the saved switch, which defaults
        // to on.
        return BillingManager.getInstance().hasPremiumPurchase() ? PlanUtils.getPlanPrefs(context).getBoolean("affiliate_onoff", true) : true;
    }

    public void setEnabled(Context context, boolean enable) {
        PlanUtils.getPrefsEditor(context).putBoolean("affiliate_onoff", enable).apply();
        if (!enable) {
            // Resetting the timestamp makes the first setup after re-enabling fetch at once.
            PlanUtils.getPrefsEditor(context).putLong("last_update_affiliate_policy", 0).apply();
        }
    }

    /**
     * Types other than "web" and "intent" do nothing.
     */
    private void performAction(Context context, AdSpec data) {
        if (data.getType().equals("web")) {
            openWebUrl(context, data);
        } else if (data.getType().equals("intent")) {
            launchIntent(context, data);
        }
    }

    private void launchIntent(Context context, AdSpec data1) {
        try {
            Intent mIntent = new Intent();
            if (!TextUtils.isEmpty(data1.getUrl())) {
                // The ad's url field is used as the intent's MIME type here, not as its data.
                mIntent.setType(data1.getUrl());
            }
            if (!TextUtils.isEmpty(data1.getAction())) {
                mIntent.setAction(data1.getAction());
            }
            if (!TextUtils.isEmpty(data1.getPkg())) {
                mIntent.setPackage(data1.getPkg());
            }
            if (!TextUtils.isEmpty(data1.getUriparse())) {
                mIntent.setData(Uri.parse(data1.getUriparse()));
            }
            if (!TextUtils.isEmpty(data1.getExtra())) {
                // Expects "key;value"; only the first pair is used, and a value without ';' throws
                // and is logged with the ad title.
                String exType[] = data1.getExtra().split(";");
                mIntent.putExtra(exType[0], exType[1]);
            }
            context.startActivity(mIntent);
        } catch (Exception e) {
            logEvent("process ad fail", data1.getTitle());
        }
    }

    private void openWebUrl(Context context, AdSpec data) {
        try {
            // If no activity handles the URL, the exception is caught and logged with the ad
            // title.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
        } catch (Exception e) {
            logEvent("process ad fail", data.getTitle());
        }
    }

    public void openAd(Context context, String id) {
        if (response != null) {
            try {
                // Every ad whose id matches is acted on, not just the first.
                for (AdSpec data : response.getAds()) {
                    if (data.getId().equals(id)) {
                        logEvent("click", data.getId());
                        if (TextUtils.isEmpty(data.getPopup())) {
                            performAction(context, data);
                        } else {
                            // With popup text, the action runs only from the dialog's click
                            // listener.
                            UiUtils.createConfirmDialog(context, data.getPopup(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    performAction(context, data);
                                }
                            }).show();
                        }
                    }
                }
            } catch (Exception e) {
                PlanUtils.logException("process ad", e);
            }

        }
    }

    private void savePolicy(Context context, String json, long time, long plandId) {
        // Three separate edits, applied in order: timestamp, plan id, then JSON.
        PlanUtils.getPrefsEditor(context).putLong("last_update_affiliate_policy", time).apply();
        PlanUtils.getPrefsEditor(context).putLong("affiliate_policy_planid", plandId).apply();
        PlanUtils.getPrefsEditor(context).putString("affiliate_policy_json", json).apply();
    }

    public void logEvent(String event, String label) {
        // All events share the "Affiliate" category.
        PlanUtils.sendEventWithLabel( "Affiliate", event, label);
    }

    /**
     * The JVM creates INSTANCE lazily and once, when getInstance first touches this holder class.
     */
    private static class InstanceHolder {
        private static final AffiliateAds INSTANCE = new AffiliateAds();
    }

    private AffiliateAds() {

    }
}
