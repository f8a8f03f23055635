/*
 * Robolectric tests for the settings screen. open builds a new SettingActivity each time, so a
 * second call shows what the first one stored in the plan preferences. Tests cover switch storage,
 * switches locked without a purchase, the ad banner, the version row against a remote config
 * value, and the rows that open web pages. drawerSummary checks how one switch changes the
 * planning screen's menu header.
 */
package com.wellatra.mytravelnote.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.home.Trips;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.model.PlanData;
import app.util.PlanUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void switchIsStoredAndReadBack() {
        SettingActivity settings = open();
        Switch crop = settings.findViewById(R.id.sett_imagecrop_switch);
        // The image crop switch starts on when nothing is stored.
        assertTrue(crop.isChecked());
        crop.performClick();
        // The read defaults to true, so false here can only come from the stored value.
        assertFalse(PlanUtils.getPlanPrefs(settings).getBoolean("imagecrop", true));

        // A freshly built screen reads the stored false back.
        assertFalse(((Switch) open().findViewById(R.id.sett_imagecrop_switch)).isChecked());
    }

    @Test
    public void premiumOnlySwitchesStayLockedAndBannerShowsWithoutPurchase() {
        SettingActivity settings = open();
        Switch converter = settings.findViewById(R.id.sett_converter_switch);
        // Without a purchase the converter switch springs back off and stores nothing.
        converter.performClick();
        assertFalse(converter.isChecked());
        assertFalse(PlanUtils.getPlanPrefs(settings).contains("expense_converter_onoff"));

        Switch affiliate = settings.findViewById(R.id.sett_affiliate_switch);
        assertTrue(affiliate.isChecked());
        affiliate.performClick();
        // The affiliate switch cannot be turned off without a purchase either.
        assertTrue(affiliate.isChecked());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void versionRowOffersTheStoreOnlyForANewerVersion() {
        SettingActivity settings = open();
        assertEquals(settings.getString(R.string.app_is_latest_version),
                ((TextView) settings.findViewById(R.id.sett_ver_name)).getText().toString());

        // As a remote config default this value counts as newer than the installed app, so the row
        // asks for an update and its click opens a store link naming this app's package.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("remote_latest_version", 170300L));
        settings = open();
        assertEquals(settings.getString(R.string.app_need_update),
                ((TextView) settings.findViewById(R.id.sett_ver_name)).getText().toString());
        settings.findViewById(R.id.sett_ver).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getData().toString().contains(settings.getPackageName()));
    }

    @Test
    public void pageRowsAndTheConsentReadMoreOpenTheAppsPages() {
        SettingActivity settings = open();
        int[] rows = {R.id.sett_pp, R.id.sett_terms, R.id.sett_opensource};
        String[] pages = {"privacy", "terms", "licenses"};
        // Each row opens its page under the local base address with ACTION_VIEW, pairing the two
        // arrays by index.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://localhost:18091/" + pages[i], view.getDataString());
        }
        // The ad consent reset shows a dialog whose neutral button opens the ads page once the
        // looper runs.
        settings.findViewById(R.id.sett_admobreset_switch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost:18091/ads", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    private static int drawerSummary(PlanData plan) {
        // Opens the planning screen for the plan and returns the visibility of the expense summary
        // in its drawer header.
        PlanningActivity planning = Robolectric.buildActivity(PlanningActivity.class, new Intent().putExtra("id", plan.getRecordId())).setup().get();
        ShadowLooper.idleMainLooper();
        return ((NavigationView) planning.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navheader_expense).getVisibility();
    }

    @Test
    public void totalExpenseSwitchOnHidesTheMenusSummary() {
        PlanData plan = Trips.add(2, 3, "JP");
        SettingActivity settings = open();
        Switch total = settings.findViewById(R.id.sett_total_expense_switch);
        assertEquals("Hide the total expense in the menu", total.getText().toString());
        // The switch is on by default, and on means the summary is hidden.
        assertTrue(total.isChecked());
        assertEquals(View.GONE, drawerSummary(plan));

        // Turning it off shows the summary on the next planning screen.
        total.performClick();
        assertEquals(View.VISIBLE, drawerSummary(plan));
    }
}
