/*
 * Base for the app's activities. On creation it opens a Realm instance and gets a Firebase
 * Analytics handle for subclasses, and asks for permission to write to external storage if the app
 * lacks it. The permission answer is matched by request code 30000. If granted, it prepares a
 * scoped or a legacy storage directory depending on the Android version; if refused, it shows a
 * warning toast. Inflating a layout through setContentView then hides or loads its banner ad
 * according to premium status.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellatra.mytravelnote.R;

import app.data.AppConfig;
import app.util.AdsInitializer;
import app.util.PlanUtils;
import app.util.UiUtils;
import billing.BillingManager;
import io.realm.Realm;

public class BaseActivity extends AppCompatActivity {
    
    /**
     * Opened in onCreate and closed in onDestroy, so subclasses may use it only between those two
     * calls.
     */
    protected Realm realm;
    protected FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        realm = Realm.getDefaultInstance();

        // The request code 30000 ties this request to the matching check in
        // onRequestPermissionsResult.
        if (!PlanUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    30000);
        }
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, pairing with the single getDefaultInstance call made in
        // onCreate.
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 30000) {
            // An empty result array, as when the request is interrupted, counts as a refusal and
            // shows the warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PlanUtils.logDebugTagged("permission", "granted");
                // Android 11 (API level R) and later get the scoped storage directory; earlier
                // versions get the legacy one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    AppConfig.getInstance().prepareScopedStorageDir(this);
                }
                else {
                    AppConfig.getInstance().prepareLegacyStorageDir(this);
                }
            }
            else {
                UiUtils.showToast(this, getString(R.string.warning_no_permission_msg), true);
            }
        }
    }

    /**
     * Sets the status bar color to the given color resource.
     */
    protected void setStatusBarColor(int colorId) {
        // do nothing if we are lower than android m
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Only the R.color.statusbar colour keeps light icons; any other colour resource is
        // treated as a light background.
        boolean useDarkIcons = (colorId != R.color.statusbar);
        // a light status bar draws dark icons; only that flag is changed, the others are kept
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(useDarkIcons
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(ContextCompat.getColor(this, colorId));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // handle ads visibility.
        AdView adView = findViewById(R.id.adView);
        // The lookup works only after super has inflated the layout; layouts without an adView
        // skip ad handling entirely.
        if (adView != null) {
            if (BillingManager.getInstance().hasPremiumPurchase()) {
                adView.setVisibility(View.GONE);
            } else {
                try {
                    // Ensure Google Mobile Ads SDK is initialized
                    AdsInitializer.initialize(this);

                    AdRequest adRequest = AdsInitializer.createAdRequest(this);
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    PlanUtils.logErrorEvent(e.getMessage()+" admob fail");
                }
            }
        }
    }

}
