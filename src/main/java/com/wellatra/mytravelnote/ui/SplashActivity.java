/*
 * Runs the first-launch consent screen and sends returning users past it. onPostResume looks for a
 * saved plan id or a stored user id. If either exists, it forwards to PlanningActivity or
 * MainActivity, chosen by the is_planning_mode preference, and finishes. Otherwise the intro
 * background stays up along with the consent texts built in onCreate. Tapping agree creates the
 * user id in Realm through ensureUserId before opening MainActivity, which lets later launches
 * skip this screen.
 */
package com.wellatra.mytravelnote.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppConfig;
import app.model.TextPair;
import app.util.ConsentManager;
import app.util.PlanUtils;

import image.request.ImageLoader;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.home.MainActivity;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback.Callback;

public class SplashActivity extends AppCompatActivity {
    private ImageView introBackground;

    /**
     * True only when the first stored TextPair exists and has non-empty text; any Realm error is
     * logged and the result is false, so the consent screen shows again.
     */
    private boolean hasUserId() {
        boolean hasId = false;
        try {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<TextPair> textPairs = realm.where(TextPair.class).findAll();

            hasId = !textPairs.isEmpty() && textPairs.get(0) != null && !TextUtils.isEmpty(textPairs.get(0).getValueText());

            realm.close();
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport(null, e, "make uid fail", false);
        }
        return hasId;
    }

    /**
     * In one transaction, creates the first TextPair with a generated id when none exists, or
     * fills in an empty one; it then passes the value to AppConfig.setTag before committing, and
     * an existing non-empty id is kept.
     */
    private void ensureUserId() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            RealmResults<TextPair> textPairs = realm.where(TextPair.class).findAll();
            if (textPairs.isEmpty() || textPairs.get(0) == null) {
                PlanUtils.logDebug("uid add");
                TextPair textPair = realm.createObject(TextPair.class);
                textPair.setValueText(AppConfig.getInstance().generateId());
            } else {
                if (TextUtils.isEmpty(textPairs.get(0).getValueText())) {
                    textPairs.get(0).setValueText(AppConfig.getInstance().generateId());
                }
            }
            PlanUtils.logDebug("uid checked:" + textPairs.get(0).getValueText());
            AppConfig.getInstance().setTag(textPairs.get(0).getValueText());
            realm.commitTransaction();

            realm.close();
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport(null, e, "make uid fail", true);
        }

        realm.close();
    }

    /**
     * setStatusBarColor only takes effect after FLAG_TRANSLUCENT_STATUS is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, hence the two flag changes first; below API 21
     * nothing changes.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#4B6AAB"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        TextView consentText = findViewById(R.id.consent_text);
        final CheckBox consentCheck = findViewById(R.id.consent_check);
        introBackground = findViewById(R.id.intro_bg);
        final ConsentManager consentManager = new ConsentManager(this);
        // When consent is required, the checkbox is shown and its current state is passed to the
        // consent manager at once, so an untouched box still yields a setting; a failure leaves
        // everything as it is.
        consentManager.checkConsentRequired(new Callback<Boolean, Exception>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    consentCheck.setVisibility(View.VISIBLE);
                    consentManager.setConsentPersonalized(consentCheck.isChecked());
                } else {
                    consentCheck.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int reason, Exception e) {
            }
        });
        // Each toggle passes the new checked state on.
        consentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentManager.setConsentPersonalized(consentCheck.isChecked());
            }
        });

        // The privacy policy and terms names are inserted into the message here and searched for
        // below as link targets, so the patterns match the visible words.
        String plantText = String.format(getResources().getString(R.string.msg_tc_pp_consent),
                getResources().getString(R.string.privacy_policy),
                getResources().getString(R.string.terms_of_use));
        consentText.setText(plantText);
        consentCheck.setText(String.format(getString(R.string.agree_personalized_ads), getString(R.string.read_more)));

        // Linkify builds each link from the scheme argument followed by the transformed match;
        // returning an empty string makes the link exactly the given URL, so tapping the terms
        // text opens remote_url_tc unchanged.
        Linkify.TransformFilter dummyTransformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }
        };
        Pattern termPattern = Pattern.compile(getString(R.string.terms_of_use));
        Pattern privacyPattern = Pattern.compile(getString(R.string.privacy_policy));
        Pattern adsPattern = Pattern.compile(getString(R.string.read_more));
        // From API 21 the links point straight at the remote-config URLs; on older versions they
        // use a savetrip scheme with a url query of tc, pp or ads, the same values WebActivity
        // maps back to those URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Linkify.addLinks(consentText, termPattern, FirebaseRemoteConfig.getInstance().getString("remote_url_tc"), null, dummyTransformFilter);
            Linkify.addLinks(consentText, privacyPattern, FirebaseRemoteConfig.getInstance().getString("remote_url_pp"), null, dummyTransformFilter);
            Linkify.addLinks(consentCheck, adsPattern, FirebaseRemoteConfig.getInstance().getString("remote_url_ads"), null, dummyTransformFilter);
        } else {
            Linkify.addLinks(consentText, termPattern, "savetrip://param?url=tc", null, dummyTransformFilter);
            Linkify.addLinks(consentText, privacyPattern, "savetrip://param?url=pp", null, dummyTransformFilter);
            Linkify.addLinks(consentCheck, adsPattern, "savetrip://param?url=ads", null, dummyTransformFilter);
        }

        findViewById(R.id.agree_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id must exist before leaving, since onPostResume takes its presence as a
                // reason to skip this screen on later launches.
                ensureUserId();

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here means Back from MainActivity does not return to this screen.
                finish();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        SharedPreferences prefs = PlanUtils.getPlanPrefs(this);
        // current_plan_id defaults to 0, so only a saved positive plan id or an existing user id
        // skips the intro; on a fresh install both checks fail and the intro background is loaded.
        if (PlanUtils.getPlanPrefs(this).getLong("current_plan_id", 0L) <= 0 && !hasUserId()) {
            setTransparentStatusBar();
            ImageLoader.with(getApplicationContext()).load(R.drawable.intro_bg1_m).centerCrop().into(introBackground);
        } else {
            // is_planning_mode defaults to false, so users without the flag go to MainActivity.
            boolean isPlanningMode = prefs.getBoolean("is_planning_mode", false);
            Intent intent;
            if (isPlanningMode) {
                intent = new Intent(SplashActivity.this, PlanningActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);

            finish();
        }
    }
}
