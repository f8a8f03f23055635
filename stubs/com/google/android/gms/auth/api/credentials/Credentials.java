// Stand-in for Play services Credentials.
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

public class Credentials {
    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context);
    }
}
