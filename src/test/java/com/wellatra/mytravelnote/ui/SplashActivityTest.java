/*
 * Checks SplashActivity on a first start, which shows consent text, and on later starts, which
 * route on stored state. nextActivity reads the intent Robolectric recorded as the next started
 * activity. links collects the URLs of the URLSpans in a TextView's text. Agreeing stores a
 * generated user id both in the first Realm TextPair row and in AppConfig's tag, and later starts
 * read that id back.
 */
package com.wellatra.mytravelnote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.wellatra.mytravelnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.data.AppConfig;
import app.model.TextPair;
import app.util.PlanUtils;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String nextActivity(SplashActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing. The first test relies on this to show
        // that the consent screen waits for a tap.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Set<String> links(TextView view) {
        Set<String> urls = new HashSet<>();
        // The cast holds only when the view's text is Spanned; plain text would throw
        // ClassCastException. The HashSet drops duplicate URLs and ignores their order, so the
        // assertions compare sets.
        for (URLSpan span : ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        return urls;
    }

    @Test
    public void firstStartShowsConsentAndAgreeStoresUserId() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        String consent = ((TextView) splash.findViewById(R.id.consent_text)).getText().toString();
        assertTrue(consent.contains(splash.getString(R.string.privacy_policy)));
        assertTrue(consent.contains(splash.getString(R.string.terms_of_use)));
        assertEquals(new HashSet<>(Arrays.asList("http://localhost:18091/terms", "http://localhost:18091/privacy")),
                links(splash.findViewById(R.id.consent_text)));
        assertEquals(new HashSet<>(Arrays.asList("http://localhost:18091/ads")), links(splash.findViewById(R.id.consent_check)));
        assertEquals(null, nextActivity(splash));

        splash.findViewById(R.id.agree_button).performClick();

        Realm realm = Realm.getDefaultInstance();
        String uid = realm.where(TextPair.class).findFirst().getValueText();
        // The generated id is checked by its length only, 32 characters, and then compared with
        // the tag kept in AppConfig.
        assertEquals(32, uid.length());
        assertEquals(uid, AppConfig.getInstance().getTag());
        assertEquals("com.wellatra.mytravelnote.ui.home.MainActivity", nextActivity(splash));
        // After the agree tap the splash is finishing, so going back does not return to the
        // consent screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartReadsUserIdFromFileAndRoutes() {
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.agree_button).performClick();
        String uid = AppConfig.getInstance().getTag();

        // a new start: the app's start reads the store again from its file
        AppConfig.getInstance().setTag(null);
        // The in-memory tag is cleared first, so the value seen after onCreate must come from
        // storage and not from the previous run.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(uid, AppConfig.getInstance().getTag());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A stored user id with no current plan sends the splash straight to the home screen.
        assertEquals("com.wellatra.mytravelnote.ui.home.MainActivity", nextActivity(splash));

        // With a current plan id saved and planning mode on, the next splash is expected to open
        // PlanningActivity instead of the home screen.
        PlanUtils.getPrefsEditor(splash).putLong("current_plan_id", 5L).putBoolean("is_planning_mode", true).apply();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("com.wellatra.mytravelnote.ui.planning.PlanningActivity", nextActivity(splash));
    }
}
