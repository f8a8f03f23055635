// Stand-in for Play services Credentials: what the hint picker should offer.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    private final boolean emailAddressIdentifierSupported;

    private HintRequest(boolean emailAddressIdentifierSupported) {
        this.emailAddressIdentifierSupported = emailAddressIdentifierSupported;
    }

    public static final class Builder {
        private boolean emailAddressIdentifierSupported;

        /**
         * This is the only option in this stub; the Play services builder also offers phone-number
         * hints.
         */
        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            emailAddressIdentifierSupported = supported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(emailAddressIdentifierSupported);
        }
    }
}
