/*
 * Static helpers for Robolectric tests of the Data manager screen. They put trips into the default
 * Realm and remove them. They fake a premium purchase in the static test billing store and take it
 * back through the Remote Config refund value. They start DataManagerActivity for a plan and click
 * views in the activity, in its dialog fragments and in the latest alert dialog. Each interaction
 * ends by idling the main looper, so posted work has run before the test checks the screen, and
 * await() polls for work done on other threads.
 */
package app.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.util.TripShareUtils;
import billing.BillingManager;
import io.realm.Realm;

/** Trips in the store, the Data manager screen, its dialogs, and waits for their background work. */
public final class DataScreen {

    /** A one-country trip (Japan, yen) of three days from today with its day records, as MakePlanFragment writes one. */
    public static long trip(String title) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The offset of 1000 is added to whatever nextId returns; for example, 1 gives id 1001.
        long id = 1000 + TripShareUtils.nextId(realm, PlanData.class, "id");
        PlanData plan = realm.createObject(PlanData.class, id);
        Date today = new Date();
        // Built from year, month and day only, so the start is today at local midnight.
        plan.changeStartDate(new Date(today.getYear(), today.getMonth(), today.getDate()));
        // A day of month past the month's end rolls over; for example, on the 30th of a 30-day
        // month the end is the 2nd of the next month at 00:00:01.
        plan.changeEndDate(new Date(today.getYear(), today.getMonth(), today.getDate() + 2, 0, 0, 1));
        plan.changeTitle(title);
        plan.changeCurrencyCode("JP;");
        plan.changePosition(1);
        plan.changeNotes("JPY");
        // One day record and one dated entry per day, with sequences 1 to 3 dated today, tomorrow
        // and the day after, each pointing back to the plan by its id.
        for (int day = 1; day <= 3; day++) {
            DateRecord record = realm.createObject(DateRecord.class, TripShareUtils.nextId(realm, DateRecord.class, "id"));
            record.setPlanIdValue(id);
            record.setSequenceValue(day);
            record.setDate(new Date(today.getYear(), today.getMonth(), today.getDate() + day - 1));
            record.setCodeValue("JP");
            DatedEntry entry = realm.createObject(DatedEntry.class, TripShareUtils.nextId(realm, DatedEntry.class, "id"));
            entry.setPlanIdValue(id);
            entry.setSequenceValue(day);
            entry.setDate(record.getDate());
        }
        // All rows are written in one transaction, so nothing is committed if a step before this
        // fails.
        realm.commitTransaction();
        return id;
    }

    /** The store owns a premium purchase; the store is static, so a test gives it back with refund(). */
    public static void premium(String orderId) throws Exception {
        // The order id doubles as the purchase token; the empty string is the signature argument.
        BillingClient.addTestPurchase(new Purchase("{\"orderId\":\"" + orderId + "\",\"purchaseToken\":\"" + orderId
                + "\",\"productId\":\"premium_ver1\",\"acknowledged\":true}", ""));
        // BillingManager is asked right after the purchase is added; the returned value is not
        // used here.
        BillingManager.getInstance().hasPremiumPurchase();
    }

    /** Refunds the purchase the way the app does (Remote Config "remote_refund_oid"), so later tests start unpaid. */
    public static void refund(String orderId) {
        // The (Object) cast makes singletonMap a Map<String, Object>, the type setDefaultsAsync
        // takes.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("remote_refund_oid", (Object) ("{\"v\":1,\"a\":\"" + orderId + "\"}")));
        BillingManager.getInstance().init(RuntimeEnvironment.getApplication()).hasPremiumPurchase();
    }

    public static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (PlanData plan : Realm.getDefaultInstance().where(PlanData.class).findAll()) {
            titles.add(plan.getTitle());
        }
        // Sorted so a test can compare against a fixed list whatever order the store returns.
        Collections.sort(titles);
        return titles;
    }

    public static void deleteAllTrips() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only PlanData rows are deleted; the DateRecord and DatedEntry rows made by trip() stay
        // in the store.
        realm.where(PlanData.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    public static DataManagerActivity open(long planId) {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(DataManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DataManagerActivity.class).putExtra("planId", planId)).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idled so whatever the click posted, such as a dialog, has run before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Fragment> T dialog(FragmentActivity activity, String tag) {
        // Idled first because fragment transactions commit later; returns null when no fragment
        // has this tag, and the cast is to whatever type the caller assigns.
        ShadowLooper.idleMainLooper();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void click(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** Presses Yes on the alert dialog shown last. */
    public static void confirm() {
        ShadowLooper.idleMainLooper();
        // The first idle lets the dialog show; the idle after the click runs what the Yes button
        // posts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started for a result with this action (or component class name). */
    public static Intent started(Activity activity, String action) {
        ShadowActivity shadow = shadowOf(activity);
        // Each pass takes the next queued intent off the shadow, so non-matching intents before a
        // match are consumed and a second call starts after them.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(next.intent.getAction())
                    || (next.intent.getComponent() != null && action.equals(next.intent.getComponent().getClassName()))) {
                return next.intent;
            }
        }
        return null;
    }

    /** Lets background work finish and the main thread run what it posted. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 25 ms, up to 400 times (about 10 seconds), idling the main looper each time
        // so callbacks posted from background threads run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition is still false after the last try.
        assertTrue(done.getAsBoolean());
    }

    public static boolean visible(Fragment dialog, int id) {
        return dialog.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
