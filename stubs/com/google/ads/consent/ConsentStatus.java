// Stand-in for the Google Consent SDK.
package com.google.ads.consent;

public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED,
    UNKNOWN
}
