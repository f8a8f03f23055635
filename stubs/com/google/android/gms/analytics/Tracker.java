// Stand-in for Google Analytics v4 (the service is retired): hits are dropped, nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setAnonymizeIp(boolean anonymize) {
    }

    public void send(Map<String, String> hit) {
    }
}
