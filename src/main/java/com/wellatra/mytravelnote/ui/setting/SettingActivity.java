/*
 * Settings screen that compares the app version with a remotely configured latest version and
 * binds switches to stored preferences and feature helpers. onCreate reads each switch's state
 * from preferences, the notification helper, the affiliate helper, billing and the stored ad
 * consent. Each click then goes through onClick to a method that writes the new state back. The
 * converter and affiliate switches depend on a premium purchase, and the feedback address and
 * policy links come from remote config keys.
 */
package com.wellatra.mytravelnote.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.ui.BaseActivity;

import app.model.PlanData;
import app.util.ConsentManager;
import app.util.LicenseChecker;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import affiliate.AffiliateAds;
import billing.BillingManager;
import notification.helper.NotificationHelper;

import com.google.ads.consent.ConsentStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Switch quickControlSwitch;
    private Switch affiliateSwitch;
    private Switch imageCropSwitch;
    private Switch converterSwitch;
    private Switch admobResetSwitch;
    private FrameLayout admobResetLayout;
    private Switch totalExpenseSwitch;
    private Switch countryColorSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.setting);
        }

        TextView verTitle = findViewById(R.id.sett_ver_title);
        TextView verName = findViewById(R.id.sett_ver_name);
        // The displayed version text and the number 170201 used below describe the same version.
        verTitle.setText(getString(R.string.version_info) + " 1.70.201");

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config returns 0 for a missing key, and that case is treated as equal to the
        // built-in version, so the app reports itself as latest. For example, a remote value of
        // 170300 is greater than 170201, so the update message shows in the accent color. Only in
        // that case does the version row get a click listener.
        long MIN_VER = firebaseRemoteConfig.getLong("remote_latest_version");
        if(MIN_VER == 0L){MIN_VER = 170201L;}
        if(170201L >= MIN_VER) {
            verName.setText(R.string.app_is_latest_version);
            verName.setTextColor(getResources().getColor(R.color.default_text_color));
        } else {
            verName.setText(R.string.app_need_update);
            verName.setTextColor(getResources().getColor(R.color.colorAccent));
            findViewById(R.id.sett_ver).setOnClickListener(this);
        }

        findViewById(R.id.sett_ask).setOnClickListener(this);
        findViewById(R.id.sett_rating).setOnClickListener(this);
        findViewById(R.id.sett_opensource).setOnClickListener(this);
        findViewById(R.id.sett_pp).setOnClickListener(this);
        findViewById(R.id.sett_terms).setOnClickListener(this);
        findViewById(R.id.sett_permission).setOnClickListener(this);

        quickControlSwitch = findViewById(R.id.sett_quickcontrol_switch);
        // Each switch is set from its stored state before its listener is attached. The three
        // preference-backed switches default to on when nothing is stored.
        boolean isEnabled = NotificationHelper.isQuickControlEnabled(this);
        quickControlSwitch.setChecked(isEnabled);
        quickControlSwitch.setOnClickListener(this);

        affiliateSwitch = findViewById(R.id.sett_affiliate_switch);
        boolean affiliateEnabled = AffiliateAds.getInstance().isEnabled(this);
        affiliateSwitch.setChecked(affiliateEnabled);
        affiliateSwitch.setOnClickListener(this);

        imageCropSwitch = findViewById(R.id.sett_imagecrop_switch);
        boolean crop_enabled = PlanUtils.getPlanPrefs(this).getBoolean("imagecrop", true);
        imageCropSwitch.setChecked(crop_enabled);
        imageCropSwitch.setOnClickListener(this);

        totalExpenseSwitch = findViewById(R.id.sett_total_expense_switch);
        boolean totalEnabled = PlanUtils.getPlanPrefs(this).getBoolean("totalexpense", true);
        totalExpenseSwitch.setChecked(totalEnabled);
        totalExpenseSwitch.setOnClickListener(this);

        countryColorSwitch = findViewById(R.id.sett_country_color_switch);
        boolean countryColorEnabled = PlanUtils.getPlanPrefs(this).getBoolean("countrycolor", true);
        countryColorSwitch.setChecked(countryColorEnabled);
        countryColorSwitch.setOnClickListener(this);

        String currency = PlanUtils.getCurrentPlanCurrency(this, realm);
        String convert_msg = String.format(getString(R.string.show_instant_expense_converter), currency);
        TextView converterText = findViewById(R.id.sett_converter_text);
        converterText.setText(convert_msg);
        converterSwitch = findViewById(R.id.sett_converter_switch);
        // The stored converter value defaults to the premium status. Without a premium purchase it
        // is forced off, whatever was stored.
        boolean expense_converter_onoff = PlanUtils.getPlanPrefs(this).getBoolean("expense_converter_onoff", BillingManager.getInstance().hasPremiumPurchase());
        if(!BillingManager.getInstance().hasPremiumPurchase()){
            expense_converter_onoff = false;
        }
        converterSwitch.setChecked(expense_converter_onoff);
        converterSwitch.setOnClickListener(this);


        admobResetLayout = findViewById(R.id.sett_admobreset);
        admobResetSwitch = findViewById(R.id.sett_admobreset_switch);

        // Ad consent is stored as a ConsentStatus ordinal and defaults to UNKNOWN's ordinal. A
        // stored -1 hides the reset row. Any other value shows the row, and the switch is checked
        // only when the value equals PERSONALIZED's ordinal.
        int val = PlanUtils.getPlanPrefs(this).getInt("admob_status", ConsentStatus.UNKNOWN.ordinal());
        if(val == -1){
            admobResetLayout.setVisibility(View.GONE);
        } else {
            admobResetLayout.setVisibility(View.VISIBLE);
            boolean admob_status = false;
            if(val == ConsentStatus.PERSONALIZED.ordinal()) {
                admob_status = true;
            }
            admobResetSwitch.setChecked(admob_status);
        }
        // The listener is attached even when the row is hidden.
        admobResetSwitch.setOnClickListener(this);
        
        LicenseChecker.verifyLicense(this);
        setStatusBarColor(R.color.statusbar);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // A Switch flips its checked state before the click listener runs, so each toggle method
        // reads the new state.
        switch (view.getId()) {
            case R.id.sett_ask:
                sendFeedbackEmail();
                break;
            // The version row has this listener only when an update is available, and it leads to
            // the same store page as the rating row.
            case R.id.sett_ver:
                openAppStore();
                break;
            case R.id.sett_rating:
                openAppStore();
                break;
            case R.id.sett_opensource:
                UiUtils.openUrl(this, FirebaseRemoteConfig.getInstance().getString("remote_url_osln"));
                break;
            case R.id.sett_pp:
                UiUtils.openUrl(this, FirebaseRemoteConfig.getInstance().getString("remote_url_pp"));
                break;
            case R.id.sett_terms:
                UiUtils.openUrl(this, FirebaseRemoteConfig.getInstance().getString("remote_url_tc"));
                break;
            case R.id.sett_permission:
                openPermissionSettings();
                break;
            case R.id.sett_admobreset_switch:
                showAdsConsentDialog();
                break;
            case R.id.sett_quickcontrol_switch:
                toggleQuickControl();
                break;
            case R.id.sett_affiliate_switch:
                toggleAffiliate();
                break;
            case R.id.sett_imagecrop_switch:
                toggleImageCrop();
                break;
            case R.id.sett_total_expense_switch:
                toggleTotalExpense();
                break;
            case R.id.sett_country_color_switch:
                toggleCountryColor();
                break;
            case R.id.sett_converter_switch:
                toggleExpenseConverter();
                break;
        }
    }

    private void sendFeedbackEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient
        // comes from the remote config key "remote_email".
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        String to = FirebaseRemoteConfig.getInstance().getString("remote_email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        try {
            startActivity(Intent.createChooser(intent, "Send Mail Using :"));
        }catch(ActivityNotFoundException e){
            // When no email app exists, the address is shown in a long toast so the user can write
            // to it by hand.
            Toast toast = Toast.makeText(this, getString(R.string.warning_message_can_not_find_email_client_app)+"\n"+getString(R.string.please_send_mail_to) + FirebaseRemoteConfig.getInstance().getString("remote_email"), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void toggleQuickControl() {
        // The preference is saved first. Turning the switch on shows a notification only when a
        // current plan id is stored and that plan exists and is active, and notification
        // permission is requested before it is shown.
        NotificationHelper.setQuickControlEnabled(this, quickControlSwitch.isChecked());
        if (quickControlSwitch.isChecked()) {
            long id = PlanUtils.getPlanPrefs(this).getLong("current_plan_id", 0);
            if (id != 0L) {
                PlanData planData = TripShareUtils.findTrip(realm, id);
                if (planData != null && PlanUtils.isPlanActive(planData)) {
                    NotificationHelper.askPermission(this);
                    NotificationHelper.showNotification(this, planData);
                }
            }
        } else {
            // Turning the switch off cancels the notification whatever the current plan is.
            NotificationHelper.cancelNotification(this);
        }
    }

    private void toggleImageCrop() {
        Editor editor = PlanUtils.getPrefsEditor(this);
        editor.putBoolean("imagecrop", imageCropSwitch.isChecked());
        editor.apply();
    }

    private void toggleTotalExpense() {
        Editor editor = PlanUtils.getPrefsEditor(this);
        editor.putBoolean("totalexpense", totalExpenseSwitch.isChecked());
        editor.apply();
    }

    private void toggleCountryColor() {
        Editor editor = PlanUtils.getPrefsEditor(this);
        editor.putBoolean("countrycolor", countryColorSwitch.isChecked());
        editor.apply();
        // Only this setting tells the user a restart is needed; the image crop and total expense
        // settings are just saved.
        UiUtils.showToast(this, getString(R.string.msg_applied_after_restarted), false);
    }

    private void toggleExpenseConverter() {
        // A non-premium user gets a toast and the switch is set back to off, so the stored value
        // is never written.
        if (BillingManager.getInstance().hasPremiumPurchase()) {
            Editor editor = PlanUtils.getPrefsEditor(this);
            editor.putBoolean("expense_converter_onoff", converterSwitch.isChecked());
            editor.apply();
        } else {
            UiUtils.showToast(this, "Sorry. It's Premium User Only.", false);
            converterSwitch.setChecked(false);
        }
    }

    private void toggleAffiliate() {
        // Premium users can change the affiliate setting. Each change is logged as "on" or "off",
        // and each refused attempt as "na".
        if (BillingManager.getInstance().hasPremiumPurchase()) {
            AffiliateAds.getInstance().setEnabled(this, affiliateSwitch.isChecked());
            UiUtils.showToast(this, getString(R.string.msg_applied_after_restarted), false);
            AffiliateAds.getInstance().logEvent("set", (affiliateSwitch.isChecked()) ? "on" : "off");
        } else {
            UiUtils.showToast(this, "Sorry. It's Premium User Only.", false);
            AffiliateAds.getInstance().logEvent("set", "na");
            // For non-premium users the switch goes back to checked, so it cannot be turned off
            // without premium.
            affiliateSwitch.setChecked(true);
        }
    }

    private void openPermissionSettings(){
        // Opens the system app-details page for this package, where permissions can be changed.
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void showAdsConsentDialog() {
        // A switch click does not apply consent itself; this dialog, which cannot be cancelled,
        // decides. The yes and no buttons set consent and the switch, while read more only opens
        // the "remote_url_ads" page.
        final ConsentManager consentManager = new ConsentManager(this);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MaterialDialogStyle);
        dialog.setMessage(String.format(getString(R.string.agree_personalized_ads),""));
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAdsPersonalized(consentManager, true);
            }
        });
        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAdsPersonalized(consentManager, false);
            }
        });
        dialog.setNeutralButton(getString(R.string.read_more), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiUtils.openUrl(SettingActivity.this, FirebaseRemoteConfig.getInstance().getString("remote_url_ads"));
            }
        });
        dialog.setCancelable(false);

        dialog.show();
    }

    private void setAdsPersonalized(ConsentManager consentManager, boolean personalized) {
        // Consent is reset before the new choice is stored, and then the switch is synced to the
        // choice. For example, choosing no leaves the switch unchecked even if the tap had checked
        // it.
        consentManager.resetConsent();
        consentManager.setConsentPersonalized(personalized);
        admobResetSwitch.setChecked(personalized);
    }

    private void openAppStore() {
        PlanUtils.openPlayStore(this);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen before the up navigation is passed on to the superclass.
        finish();
        return super.onSupportNavigateUp();
    }
}
