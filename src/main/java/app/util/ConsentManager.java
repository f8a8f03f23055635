/*
 * Keeps the consent SDK and a local admob_status preference in step, so AdsInitializer can choose
 * non-personalized ads. checkConsentRequired refreshes the status and reports through the callback
 * whether consent applies. resetConsent and setConsentPersonalized change the SDK state and the
 * stored value together.
 */
package app.util;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.callback.Callback;

public class ConsentManager {

    private final Context context;

    public ConsentManager(Context ctx) {
        context = ctx;
    }

    public void checkConsentRequired( final Callback<Boolean, Exception> callback) {
        ConsentInformation consentInfo = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.

                if ( !ConsentInformation.getInstance( context ).isRequestLocationInEeaOrUnknown()) {
                    PlanUtils.logDebug("[GDPR] No EEA User.");
                    // -1 matches no ConsentStatus ordinal, so AdsInitializer adds no npa extra
                    // outside the EEA.
                    PlanUtils.getPrefsEditor(context).putInt("admob_status", -1).apply();
                    callback.onSuccess(false);
                } else {
                    PlanUtils.logDebug("[GDPR] EEA User. " + consentStatus);
                    // Inside the EEA the status is stored as its ordinal; NON_PERSONALIZED, for
                    // example, makes later requests carry npa=1.
                    PlanUtils.getPrefsEditor(context).putInt("admob_status", consentStatus.ordinal()).apply();
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                PlanUtils.logError("[GDPR] Failed to update Google consent status. " + errorDescription);
                // Callers get only code 0 and a null exception, and the stored admob_status is
                // left as it was.
                callback.onFailure(0, null);
            }
        });
    }

    public void resetConsent() {
        PlanUtils.logDebug("[GDPR] Reset Consent.");
        ConsentInformation.getInstance(context).reset();
        // Without a consent, requests after a reset carry the non-personalized "npa" extra until a
        // new status is stored.
        PlanUtils.getPrefsEditor(context).putInt("admob_status", ConsentStatus.NON_PERSONALIZED.ordinal()).apply();
    }


    /**
     * A null argument fails on unboxing. Either branch sets the SDK status and the stored ordinal
     * to the same value.
     */
    public void setConsentPersonalized( Boolean isPersonalized) {
        if (isPersonalized) {
            PlanUtils.logDebug("[GDPR] Set Consent Personalized.");
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            PlanUtils.getPrefsEditor(context).putInt("admob_status", ConsentStatus.PERSONALIZED.ordinal()).apply();
        } else {
            PlanUtils.logDebug("[GDPR] Set Consent Non-Personalized.");
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            PlanUtils.getPrefsEditor(context).putInt("admob_status", ConsentStatus.NON_PERSONALIZED.ordinal()).apply();
        }
    }
}
