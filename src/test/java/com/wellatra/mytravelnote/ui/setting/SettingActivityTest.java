package com.wellatra.mytravelnote.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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
        assertTrue(crop.isChecked());
        crop.performClick();
        assertFalse(PlanUtils.getPlanPrefs(settings).getBoolean("imagecrop", true));

        assertFalse(((Switch) open().findViewById(R.id.sett_imagecrop_switch)).isChecked());
    }

    @Test
    public void premiumOnlySwitchesStayLockedAndBannerShowsWithoutPurchase() {
        SettingActivity settings = open();
        Switch converter = settings.findViewById(R.id.sett_converter_switch);
        converter.performClick();
        assertFalse(converter.isChecked());
        assertFalse(PlanUtils.getPlanPrefs(settings).contains("expense_converter_onoff"));

        Switch affiliate = settings.findViewById(R.id.sett_affiliate_switch);
        assertTrue(affiliate.isChecked());
        affiliate.performClick();
        assertTrue(affiliate.isChecked());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void versionRowOffersTheStoreOnlyForANewerVersion() {
        SettingActivity settings = open();
        assertEquals(settings.getString(R.string.app_is_latest_version),
                ((TextView) settings.findViewById(R.id.sett_ver_name)).getText().toString());

        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("remote_latest_version", 170300L));
        settings = open();
        assertEquals(settings.getString(R.string.app_need_update),
                ((TextView) settings.findViewById(R.id.sett_ver_name)).getText().toString());
        settings.findViewById(R.id.sett_ver).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getData().toString().contains(settings.getPackageName()));
    }
}
