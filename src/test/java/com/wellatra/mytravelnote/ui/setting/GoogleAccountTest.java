/*
 * Robolectric test for the Drive backup account row. signIn adds a Google account to the shadow
 * AccountManager, opens the data screen through DataScreen, finds the SignInHubActivity it starts,
 * picks the account from that screen's list and sends the result back, so a test begins signed in.
 * The test then checks the account labels, waits for the backup date lookup, signs out, and checks
 * that no new sign-in is started.
 */
package com.wellatra.mytravelnote.ui.setting;

import static app.backup.DataScreen.await;
import static app.backup.DataScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.wellatra.mytravelnote.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backup.DataScreen;

/** The Google account of the Drive backup on the Data manager screen: sign in, last backup date, sign out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {

    /** Opens the screen signed out and picks that Google account of the device on the sign-in screen it starts. */
    public static DataManagerActivity signIn(long planId, String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        DataManagerActivity activity = DataScreen.open(planId);
        Intent signIn = DataScreen.started(activity, SignInHubActivity.class.getName());
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        ListView accounts = (ListView) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        // Linear search for the account's row; the email must be in the list, as the loop has no
        // bound of its own.
        while (!email.equals(accounts.getAdapter().getItem(position))) {
            position++;
        }
        // Clicking the row, even with no view, makes the hub return that account as its result.
        accounts.performItemClick(null, position, position);
        shadowOf(activity).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInShowsTheAccountAndSignOutDoesNotAskAgain() throws Exception {
        DataManagerActivity activity = signIn(0, "traveller@example.com");
        assertEquals("traveller@example.com", text(activity, R.id.sett_account_text));
        assertEquals(activity.getString(R.string.logout), text(activity, R.id.sett_account_button));
        // no Drive backup yet
        await(() -> text(activity, R.id.sett_backup_date_text).equals(activity.getString(R.string.can_not_find_backup_data)));

        click(activity, R.id.sett_account_button);
        assertEquals(activity.getString(R.string.drive_account), text(activity, R.id.sett_account_text));
        assertEquals(activity.getString(R.string.login), text(activity, R.id.sett_account_button));
        // Signing out must not start the sign-in screen again.
        assertNull(DataScreen.started(activity, SignInHubActivity.class.getName()));
    }
}
