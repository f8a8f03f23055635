/*
 * Writes a three-day trip into the default Realm and marks it current in preferences, then offers
 * helpers that add exchange rates and expenses and open PlanningActivity on a tab. Rates and
 * expenses must be written before open(), since the screen reads them when built. The static
 * helpers let the main looper run, find fragments, and locate popup menus in other windows to read
 * and click their items.
 */
package app.trip.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import io.realm.Realm;

/** A trip in Japan (plan currency KRW) from yesterday to tomorrow, written as MakePlanFragment writes a new one. */
public final class TripFixture {
    /**
     * One day in milliseconds; day() steps by it.
     */
    public static final long DAY = TimeUnit.DAYS.toMillis(1);
    public final Realm realm = Realm.getDefaultInstance();
    /**
     * The current time serves as the PlanData primary key and as the id stored in preferences and
     * passed to the activity.
     */
    public final long planId = PlanUtils.now();
    public final Date start;

    public TripFixture() {
        Date today = new Date();
        // Yesterday at local midnight; the lenient Date constructor turns day 0 into the previous
        // month's last day.
        start = new Date(today.getYear(), today.getMonth(), today.getDate() - 1);
        realm.beginTransaction();
        PlanData plan = realm.createObject(PlanData.class, planId);
        plan.changeStartDate(start);
        // Two days after the start is tomorrow at midnight, and the extra second keeps that
        // instant within the trip.
        plan.changeEndDate(new Date(start.getTime() + 2 * DAY + 1000));
        plan.changePosition(1);
        // The country JP and the plan currency KRW are stored through these two setters.
        plan.changeCurrencyCode("JP");
        plan.changeNotes("KRW");
        // Each trip day gets one DatedEntry and one DateRecord, sequence 1 to 3 and dated day(i +
        // 1); nextId is read inside the open transaction, so each new row takes the next id.
        for (int i = 0; i < 3; i++) {
            DatedEntry entry = realm.createObject(DatedEntry.class, TripShareUtils.nextId(realm, DatedEntry.class, "id"));
            entry.setPlanIdValue(planId);
            entry.setSequenceValue(i + 1);
            entry.setDate(day(i + 1));
            DateRecord record = realm.createObject(DateRecord.class, TripShareUtils.nextId(realm, DateRecord.class, "id"));
            record.setPlanIdValue(planId);
            record.setSequenceValue(i + 1);
            record.setDate(day(i + 1));
            record.setCodeValue("JP");
        }
        realm.commitTransaction();
        // commit writes synchronously, so the activity sees this plan and country as current when
        // it starts.
        PlanUtils.getPrefsEditor(context()).putLong("current_plan_id", planId).putString("current_plan_country", "JP").commit();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Trip day n (1-based) at midnight; 0 and 4 fall before and after the trip. */
    public Date day(int n) {
        // day(1) is the start, day(0) one day before it, and day(-3) four days before.
        return new Date(start.getTime() + (n - 1) * DAY);
    }

    public PlanData plan() {
        // The plan is looked up by id on each call, so callers get the managed object inside their
        // transaction.
        return TripShareUtils.findTrip(realm, planId);
    }

    /** The plan's rate for code against KRW, as CurrencySettingDialog saves one. */
    public void rate(String code, double rate) {
        realm.beginTransaction();
        // A rate is stored as a Venue: street holds KRW, city the other code, and score the rate;
        // it is appended to the plan's list and the rate date is set to now.
        app.model.Venue v = realm.createObject(app.model.Venue.class);
        v.setStreetValue("KRW");
        v.setCityValue(code);
        v.setScoreValue(rate);
        plan().getExchangeRateList().add(v);
        plan().changeCurrencyGetDate(new Date());
        realm.commitTransaction();
    }

    /** An expense as AddExpenseActivity saves one. */
    public WeightedRecord expense(Date date, int minutes, double amount, String currency, int category, String photo) {
        realm.beginTransaction();
        // Amount goes into weight, currency code into name, category into count, time in minutes
        // into time, and photo path into tag; the sequence is the day number dayNumberOf gives for
        // date in this plan.
        WeightedRecord record = realm.createObject(WeightedRecord.class, TripShareUtils.nextId(realm, WeightedRecord.class, "id"));
        record.setPlanIdValue(planId);
        record.setWeightValue(amount);
        record.setNameValue(currency);
        record.setCodeValue("");
        record.setDate(date);
        record.setSequenceValue(TripShareUtils.dayNumberOf(date, plan()));
        record.setTimeValue(minutes);
        record.setCountValue(category);
        record.setScoreValue(0);
        record.setTagValue(photo);
        realm.commitTransaction();
        return record;
    }

    /** The planning screen of this trip on the given tab ("expense", "diary"), as the user left it. */
    public PlanningActivity open(String tab) {
        // The tab is written before the activity is built, because the screen reads it from
        // preferences as it starts.
        PlanUtils.getPrefsEditor(context()).putString("current_fragment", tab).commit();
        // setup() takes the activity through create, start and resume, with the plan id as the id
        // extra.
        PlanningActivity activity = Robolectric.buildActivity(PlanningActivity.class,
                new Intent(context(), PlanningActivity.class).putExtra("id", planId)).setup().get();
        idle();
        return activity;
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, String tag) {
        // The cast is unchecked, so the caller picks the type; the result is null when no fragment
        // has the tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, so posted layout and listeners take effect.
        ShadowLooper.idleMainLooper();
    }

    /** The list of the popup menu shown last (appcompat PopupMenu opens a window of its own). */
    public static ListView popup() {
        idle();
        // The popup's list lives in a window of its own, so the root views come from the window
        // manager's private list by reflection.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Roots are scanned newest first, so the latest popup wins; the result is null when no
        // window holds a ListView.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = find(roots.get(i), ListView.class);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each title is the adapter item's string form, which is how click() matches a label.
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return titles;
    }

    public static void click(ListView list, String title) {
        // The item is clicked by the position of its title; no item view is needed for the
        // listener to run.
        list.performItemClick(null, titles(list).indexOf(title), 0);
        idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // The search is depth first, checking the view itself before its children in order, and
        // returns the first match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
