// Stand-in for Google Sign-In's account screen: lists the device's Google accounts; the one the user picks is signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleSignIn.ACCOUNT_TYPE);
        setResult(RESULT_CANCELED);
        // With no Google account on the device, sign-in ends at once as cancelled, whereas Play
        // services offers to add an account.
        if (accounts.length == 0) {
            finish();
            return;
        }
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            GoogleSignIn.setSignedIn(this, accounts[position].name);
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, accounts[position]));
            finish();
        });
        setContentView(list);
    }
}
