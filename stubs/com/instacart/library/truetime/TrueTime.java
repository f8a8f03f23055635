// Stand-in for TrueTime (NTP time): no NTP server can be reached here, so initialize() fails and the time is never
// initialized.
package com.instacart.library.truetime;

import java.io.IOException;
import java.util.Date;

public class TrueTime {
    private String ntpHost = "1.us.pool.ntp.org";

    private TrueTime() {
    }

    public static TrueTime build() {
        return new TrueTime();
    }

    public TrueTime withNtpHost(String host) {
        ntpHost = host;
        return this;
    }

    public void initialize() throws IOException {
        throw new IOException("NTP host " + ntpHost + " cannot be reached (no network time here)");
    }

    public static boolean isInitialized() {
        return false;
    }

    public static Date now() {
        throw new IllegalStateException("You need to call init() on TrueTime at least once.");
    }
}
