package com.wellatra.mytravelnote.ui.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.WeightedRecord;
import app.util.TripShareUtils;
import io.realm.Realm;

/** Test data written the way MakePlanFragment writes a trip, and small helpers to act on the screens. */
public final class Trips {

    /** Local midnight, `days` days from today. */
    public static Date day(int days) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** A trip of `length` days starting `start` days from today: the plan, one DateRecord and one DatedEntry a day. */
    public static PlanData add(int start, int length, String... countries) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        long id = 1000 + TripShareUtils.nextId(realm, PlanData.class, "id");
        PlanData plan = realm.createObject(PlanData.class, id);
        plan.changeStartDate(day(start));
        plan.changeEndDate(new Date(day(start + length - 1).getTime() + 1000));
        plan.changePosition(countries.length);
        plan.changeCurrencyCode(TripShareUtils.joinSemicolonList(java.util.Arrays.asList(countries)));
        plan.changeNotes("USD");
        long entryId = TripShareUtils.nextId(realm, DatedEntry.class, "id");
        long recordId = TripShareUtils.nextId(realm, DateRecord.class, "id");
        for (int i = 0; i < length; i++) {
            DatedEntry entry = realm.createObject(DatedEntry.class, entryId++);
            entry.setPlanIdValue(id);
            entry.setSequenceValue(i + 1);
            entry.setDate(day(start + i));
            DateRecord record = realm.createObject(DateRecord.class, recordId++);
            record.setPlanIdValue(id);
            record.setSequenceValue(i + 1);
            record.setDate(day(start + i));
        }
        realm.commitTransaction();
        return TripShareUtils.findTrip(realm, id);
    }

    /** An expense as AddExpenseActivity stores it: amount, currency, method (0 = cash), category, date and trip day. */
    public static void expense(PlanData plan, Date date, String currency, double amount, int method, int category) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        WeightedRecord record = realm.createObject(WeightedRecord.class, TripShareUtils.nextId(realm, WeightedRecord.class, "id"));
        record.setPlanIdValue(plan.getRecordId());
        record.setNameValue(currency);
        record.setWeightValue(amount);
        record.setScoreValue(method);
        record.setCountValue(category);
        record.setDate(date);
        record.setSequenceValue(TripShareUtils.dayNumberOf(date, plan));
        realm.commitTransaction();
    }

    /** Runs the main thread until `done` holds (work handed to background threads comes back through it). */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the AndroidX popup menu the activity shows last, as a tap on that row does. */
    public static void pickPopupItem(Activity activity, int itemId) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the view out on a phone-sized area, so lists bind their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
