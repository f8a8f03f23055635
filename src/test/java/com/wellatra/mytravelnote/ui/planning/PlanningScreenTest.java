/*
 * Drives the trip screen in Robolectric, with one trip created per test through Trips, and checks
 * what the user sees: the bottom tabs, the drawer header with its dates, day count, countdown and
 * one flag per country, the country add and remove dialogs, the spending summary and statistics,
 * the drawer menu links, and the back and leave behaviour. Most tests open the screen through open
 * or reopen, which keep the running controller in a shared field so the test can later pause, stop
 * and destroy that screen. A test that builds a second screen destroys the first one before it.
 * What the screen saved is read back from the default Realm and the plan preferences.
 */
package com.wellatra.mytravelnote.ui.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.squareup.timessquare.CalendarPickerView;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.PurchaseActivity;
import com.wellatra.mytravelnote.ui.home.MainActivity;
import com.wellatra.mytravelnote.ui.home.Trips;
import com.wellatra.mytravelnote.ui.planning.diary.AddDiaryActivity;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;
import com.wellatra.mytravelnote.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.data.AppConfig;
import app.model.Article;
import app.model.NamedEvent;
import app.model.PlanData;
import app.model.Venue;
import app.util.PlanUtils;
import io.realm.Realm;

/** A trip's own screen, opened as the home screen opens it (extra "id") or as the app reopens it (current plan). */
@RunWith(RobolectricTestRunner.class)
public class PlanningScreenTest {

    /**
     * Controller of the last screen built by open or reopen, and each call replaces it. Tests that
     * open two screens tear the first one down through it before building the second.
     */
    private ActivityController<PlanningActivity> controller;

    /**
     * Starts the screen the way the home list does, passing the plan's record id as the "id"
     * extra, and runs it through setup. It then drains the main looper so that posted work, such
     * as filling the drawer header, is done before the test reads any view.
     */
    private PlanningActivity open(PlanData plan) {
        Intent intent = new Intent().putExtra("id", plan.getRecordId());
        controller = Robolectric.buildActivity(PlanningActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** As the app's next start does: no extra, the plan saved as the current one. */
    private PlanningActivity reopen() {
        // No extra is passed here, so the tests call this only after an earlier open of the same
        // trip or after storing current_plan_id.
        controller = Robolectric.buildActivity(PlanningActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * The drawer has a single header view at index 0, which holds the dates, the countdown, the
     * flags and the expense summary the tests read.
     */
    private View header(PlanningActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private ViewGroup flags(PlanningActivity activity) {
        return header(activity).findViewById(R.id.navhead_linear_flags);
    }

    private DialogFragment dialog(PlanningActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks the header's overflow button first so that a popup exists, then picks the item with
     * the given id through Trips.pickPopupItem.
     */
    private void headerMenu(PlanningActivity activity, int itemId) {
        header(activity).findViewById(R.id.nav_header_more).performClick();
        Trips.pickPopupItem(activity, itemId);
    }

    /**
     * Runs a change inside one transaction on the default Realm, because Realm rejects changes to
     * managed objects outside a write transaction.
     */
    private static void write(Runnable change) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        change.run();
        realm.commitTransaction();
    }

    @Test
    public void tabsSwitchAndTheLastOneIsRemembered() {
        PlanData plan = Trips.add(2, 3, "JP");
        PlanningActivity activity = open(plan);
        // On a fresh open, the day plan tab is the one shown first.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dayplan"));

        BottomNavigationView nav = activity.findViewById(R.id.bottomNavView);
        int[] items = {R.id.nav_note, R.id.nav_travel_diary, R.id.nav_social, R.id.nav_expense};
        String[] tags = {"note", "diary", "social", "expense"};
        // After each tab item is selected and the looper idled, its fragment must exist under the
        // matching tag. The tag is passed as the assertion message, so a failure names the tab.
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            ShadowLooper.idleMainLooper();
            assertNotNull(tags[i], activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
        // The last tab chosen in the loop is expenses, and the activity title follows the tab.
        assertEquals("Expenses", activity.getTitle().toString());
        // The first screen is torn down before reopening, so the checks below see the tab restored
        // by a new instance rather than the old one.
        controller.pause().stop().destroy();

        PlanningActivity again = reopen();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("expense"));
        assertEquals(R.id.nav_expense, ((BottomNavigationView) again.findViewById(R.id.bottomNavView)).getSelectedItemId());
    }

    @Test
    public void drawerHeaderShowsDatesLengthDdayAndEachCountryWithItsLocalTime() {
        PlanData plan = Trips.add(5, 3, "JP", "FR");
        PlanningActivity activity = open(plan);
        View header = header(activity);

        // Judging by the texts asserted here, Trips.add(5, 3, ...) gives a trip that starts five
        // days from today and lasts three days. The date range must equal PlanUtils' own
        // formatting of the same plan.
        assertEquals(PlanUtils.formatPlanDateRange(activity, plan), Trips.text(header, R.id.nav_date_range_text));
        assertEquals("3 days trip", Trips.text(header, R.id.nav_trip_day));
        assertEquals("5 days left", Trips.text(header, R.id.nav_accent_text));
        // The header's flag row holds one view per country, and each view is tagged with its
        // country code.
        assertEquals(2, flags(activity).getChildCount());
        View japan = flags(activity).findViewWithTag("JP");
        assertEquals(AppConfig.getInstance().getCountry("JP").name, Trips.text(japan, R.id.nav_country_txt));
        // The local time must read as two digits, a colon, two digits and one word, followed by
        // the city of the country's time zone.
        assertTrue(Trips.text(japan, R.id.nav_local_time).matches("\\d\\d:\\d\\d \\w+ - Tokyo TZ\\."));
        assertTrue(Trips.text(flags(activity).findViewWithTag("FR"), R.id.nav_local_time).endsWith(" - Paris TZ."));

        // Tapping a flag makes that country the current one, which is stored under
        // current_plan_country in the plan preferences.
        flags(activity).findViewWithTag("FR").performClick();
        assertEquals("FR", PlanUtils.getPlanPrefs(activity).getString("current_plan_country", null));
    }

    @Test
    public void ddayBadgeCountsTripDaysAndEndsWhenTheTripIsOver() {
        // This trip started yesterday and lasts three days, so today is its second day. The badge
        // counts from 1 on the start day, and the label icon is shown.
        PlanningActivity during = open(Trips.add(-1, 3, "JP"));
        assertEquals("Day 2 of the trip", Trips.text(header(during), R.id.nav_accent_text));
        assertEquals(View.VISIBLE, header(during).findViewById(R.id.label_icon).getVisibility());
        controller.pause().stop().destroy();

        // This trip started five days ago and lasted three days, so its last day was three days
        // ago. The badge switches to Finished and the label icon is gone.
        PlanningActivity over = open(Trips.add(-5, 3, "JP"));
        assertEquals("Finished", Trips.text(header(over), R.id.nav_accent_text));
        assertEquals(View.GONE, header(over).findViewById(R.id.label_icon).getVisibility());
    }

    @Test
    public void changingTheDatesFromTheHeaderRedrawsIt() {
        PlanData plan = Trips.add(5, 3, "JP");
        PlanningActivity activity = open(plan);

        // Clicking the date text opens the date change dialog under the tag plandatechange. Idling
        // lets the fragment commit before it is looked up.
        header(activity).findViewById(R.id.nav_date_range_text).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment change = dialog(activity, "plandatechange");
        CalendarPickerView calendar = change.getView().findViewById(R.id.calendar_view);
        // Picking day 1 and then day 4 selects four days, counting both ends. The header therefore
        // reads 4 days trip and, since the trip now starts tomorrow, 1 day left.
        calendar.selectDate(Trips.day(1));
        calendar.selectDate(Trips.day(4));
        change.getView().findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("4 days trip", Trips.text(header(activity), R.id.nav_trip_day));
        assertEquals("1 day left", Trips.text(header(activity), R.id.nav_accent_text));
        assertEquals(PlanUtils.formatDateRange(activity, Trips.day(1).getTime(), Trips.day(4).getTime() + 1000),
                Trips.text(header(activity), R.id.nav_date_range_text));
    }

    @Test
    public void addingACountryAddsItsFlagUpToTen() throws Exception {
        PlanData plan = Trips.add(5, 3, "JP");
        PlanningActivity activity = open(plan);

        headerMenu(activity, R.id.item_add_country);
        final View grid = dialog(activity, "addcountry").getView();
        assertNull(grid.findViewWithTag("JP")); // already in the trip
        // The country grid fills in after the dialog appears, so the test idles until the France
        // flag exists instead of reading the grid at once.
        Trips.idleUntil(() -> grid.findViewWithTag("FR") != null);
        grid.findViewWithTag("FR").performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(flags(activity).findViewWithTag("FR"));
        PlanData stored = Realm.getDefaultInstance().where(PlanData.class).findFirst();
        // The saved plan keeps its countries as codes each followed by a semicolon, here JP;FR;,
        // and keeps the country count, 2, in position.
        assertEquals("JP;FR;", stored.getCurrencyCode());
        assertEquals(2, stored.getPosition());
        controller.pause().stop().destroy();

        // A second trip with ten countries: the add item then opens no dialog, and the header
        // still shows ten flags.
        PlanningActivity full = open(Trips.add(5, 3, "JP", "KR", "CN", "TW", "HK", "FR", "DE", "IT", "ES", "GB"));
        headerMenu(full, R.id.item_add_country);
        assertNull(dialog(full, "addcountry"));
        assertEquals(10, flags(full).getChildCount());
    }

    @Test
    public void removingACountryKeepsAtLeastOne() {
        PlanData plan = Trips.add(5, 3, "JP", "FR");
        PlanningActivity activity = open(plan);

        headerMenu(activity, R.id.item_delete_country);
        // The remove dialog has one row per country, with Japan first.
        ViewGroup list = (ViewGroup) dialog(activity, "removecountry").getView();
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick(); // Japan, the current country
        ShadowLooper.idleMainLooper();

        // Removing the current country drops its flag, rewrites the stored list to FR; and moves
        // the current country to the one that is left.
        assertNull(flags(activity).findViewWithTag("JP"));
        assertEquals("FR;", Realm.getDefaultInstance().where(PlanData.class).findFirst().getCurrencyCode());
        assertEquals("FR", PlanUtils.getPlanPrefs(activity).getString("current_plan_country", null));

        // With a single country left, the remove item opens no dialog, so the last country cannot
        // be removed this way.
        headerMenu(activity, R.id.item_delete_country);
        assertNull(dialog(activity, "removecountry"));
        assertEquals(1, flags(activity).getChildCount());
    }

    /** Plan currency USD, 1 JPY = 0.007 USD, a 2,000 JPY cash budget; 10 USD (food) and 1,000 JPY (transport) spent in cash. */
    private PlanData tripWithExpenses() {
        // The trip started yesterday and lasts three days. The exchange rate is stored as a Venue
        // whose city value holds the currency code and whose score value holds the rate. The cash
        // budget is stored as a NamedEvent whose name holds the code and whose timestamp holds the
        // amount.
        final PlanData plan = Trips.add(-1, 3, "JP");
        write(() -> {
            Venue rate = Realm.getDefaultInstance().createObject(Venue.class);
            rate.setCityValue("JPY");
            rate.setScoreValue(0.007);
            plan.getExchangeRateList().add(rate);
            NamedEvent budget = Realm.getDefaultInstance().createObject(NamedEvent.class);
            budget.setNameValue("JPY");
            budget.setTimestampValue(2000);
            plan.getCashBudgetList().add(budget);
            plan.changeCurrencyGetDate(Trips.day(-1));
        });
        // The expenses are 10 USD yesterday and 1,000 JPY today; at 0.007 the JPY expense is 7
        // USD, so 17 USD in all.
        Trips.expense(plan, Trips.day(-1), "USD", 10, 0, 0);
        Trips.expense(plan, Trips.day(0), "JPY", 1000, 0, 1);
        PlanUtils.getPrefsEditor(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("totalexpense", false).apply();
        return plan;
    }

    @Test
    public void spendingSummaryConvertsToThePlanCurrencyAndShowsEachCashBudget() {
        PlanningActivity activity = open(tripWithExpenses());
        View header = header(activity);

        assertEquals(View.VISIBLE, header.findViewById(R.id.navheader_expense).getVisibility());
        // The total is 10 USD plus 1,000 × 0.007 = 7 USD, shown as $ 17 in the plan currency.
        assertEquals("$ 17", Trips.text(header, R.id.totalAmount));
        ViewGroup budgets = header.findViewById(R.id.budget_container);
        assertEquals(1, budgets.getChildCount());
        View row = budgets.getChildAt(0);
        assertEquals("JPY", Trips.text(row, R.id.currency_code));
        // Spending 1,000 JPY of the 2,000 JPY cash budget gives 50%. A tap on the row switches it
        // to the amount left, 2,000 − 1,000 = 1,000, with the label left.
        assertEquals("50%", Trips.text(row, R.id.percent));
        row.performClick();
        assertEquals("1,000", Trips.text(row, R.id.percent));
        assertEquals(activity.getString(R.string.left), Trips.text(row, R.id.usage));
    }

    @Test
    public void statisticsShowCategoriesMethodsDaysAndCurrencies() {
        PlanningActivity activity = open(tripWithExpenses());

        // The statistics button opens the expense_stats dialog, and idling commits the dialog
        // before it is looked up.
        header(activity).findViewById(R.id.staticButton).performClick();
        ShadowLooper.idleMainLooper();
        View stats = dialog(activity, "expense_stats").getView();

        PieChart pie = stats.findViewById(R.id.piechart);
        // The pie has two slices, one per category used, and its centre shows the 17 USD total.
        assertEquals(2, pie.getData().getDataSet().getEntryCount());
        assertTrue(pie.getCenterText().toString().contains("17"));
        // Highlighting entry 1 of data set 0 selects the transport slice. Its 1,000 JPY shows as 7
        // USD on the last line of the centre text.
        pie.highlightValue(1, 0); // the transport slice
        assertTrue(pie.getCenterText().toString().endsWith("\n7 USD"));
        // Both expenses were paid in cash, so the first method bar reads 100 %. The currency list
        // has one row each for USD and JPY.
        assertEquals("100 %", Trips.text(stats, R.id.methodbar1));
        assertEquals(3 + 2, ((ViewGroup) stats.findViewById(R.id.daychart_container)).getChildCount());
        assertEquals(2, ((ViewGroup) stats.findViewById(R.id.by_currency_container)).getChildCount());
    }

    @Test
    public void countryPickerOfTheEditScreensChoosesAFlagAndOffersSavedCities() {
        PlanData plan = Trips.add(1, 2, "JP", "FR");
        // The diary editor takes the plan and day through the planId and day extras, not through
        // id.
        Intent intent = new Intent().putExtra("planId", plan.getRecordId()).putExtra("day", 1);
        AddDiaryActivity diary = Robolectric.buildActivity(AddDiaryActivity.class, intent).setup().get();
        ViewGroup flagRow = diary.findViewById(R.id.flag_linear);
        assertEquals(2, flagRow.getChildCount());
        // The trip's first country, JP, is preselected in the country field.
        assertEquals(AppConfig.getInstance().getCountry("JP").name, Trips.text(diary, R.id.edit_country));

        flagRow.findViewWithTag("FR").performClick();
        assertEquals(AppConfig.getInstance().getCountry("FR").name, Trips.text(diary, R.id.edit_country));
        ((TextView) diary.findViewById(R.id.edit_city)).setText("Paris");
        // Saving stores the typed city as an Article, with the country code in description and the
        // city in title.
        diary.findViewById(R.id.fab_done).performClick();
        Article city = Realm.getDefaultInstance().where(Article.class).findFirst();
        assertEquals("FR", city.getDescription());
        assertEquals("Paris", city.getTitle());

        // A second editor on the same intent: tapping FR again opens a popup of saved cities, and
        // picking its first item puts Paris into the city field.
        AddDiaryActivity next = Robolectric.buildActivity(AddDiaryActivity.class, intent).setup().get();
        ((ViewGroup) next.findViewById(R.id.flag_linear)).findViewWithTag("FR").performClick();
        Trips.pickPopupItem(next, 0);
        assertEquals("Paris", Trips.text(next, R.id.edit_city));
    }

    /**
     * Runs a drawer menu action and returns what it started: the activity class name, or the data
     * URI when the intent has no component. getNextStartedActivity removes the intent it returns,
     * so each successive call sees the next start.
     */
    private String next(PlanningActivity activity, int navItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getData().toString();
    }

    @Test
    public void drawerMenuOpensSettingsDataManagerPremiumStoreAndHome() {
        PlanData plan = Trips.add(5, 3, "JP");
        PlanningActivity activity = open(plan);

        assertEquals(SettingActivity.class.getName(), next(activity, R.id.nav_setting));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_managedata, 0);
        Intent data = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataManagerActivity.class.getName(), data.getComponent().getClassName());
        // The data manager is told which plan to manage through the planId extra.
        assertEquals(plan.getRecordId(), data.getLongExtra("planId", 0));
        assertEquals(PurchaseActivity.class.getName(), next(activity, R.id.nav_premium));
        // The review item starts an intent with no component, so next returns its market URI,
        // which is built from the package name.
        assertEquals("market://details?id=" + activity.getPackageName(), next(activity, R.id.nav_review));
        assertEquals(MainActivity.class.getName(), next(activity, R.id.nav_go_home));
        // Going home also finishes the trip screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAffiliateLinksShowInTheDrawerAndOpenTheirPage() {
        PlanData plan = Trips.add(5, 3, "FR");
        // The affiliate policy is stored before the screen opens. It holds one web ad, is tied to
        // this plan's id and has the current time as its last update.
        PlanUtils.getPrefsEditor(org.robolectric.RuntimeEnvironment.getApplication())
                .putString("affiliate_policy_json", "{\"ads\":[{\"id\":\"fr1\",\"type\":\"web\",\"title\":\"Museum pass\","
                        + "\"url\":\"https://travel.example/fr/museum\"}],\"count\":1}")
                .putLong("affiliate_policy_planid", plan.getRecordId())
                .putLong("last_update_affiliate_policy", System.currentTimeMillis()).apply();
        PlanningActivity activity = open(plan);

        // The ad shows as a drawer menu item with id 1300, titled from the JSON, and clicking it
        // starts an intent for the ad's url.
        assertEquals("Museum pass", ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(1300).getTitle().toString());
        assertEquals("https://travel.example/fr/museum", next(activity, 1300));
    }

    @Test
    public void backTwiceExits() {
        Trips.add(5, 3, "JP");
        // Reopen passes no extra, so the plan's id is stored as current_plan_id first.
        PlanUtils.getPrefsEditor(org.robolectric.RuntimeEnvironment.getApplication())
                .putLong("current_plan_id", Realm.getDefaultInstance().where(PlanData.class).findFirst().getRecordId()).apply();
        PlanningActivity activity = reopen();

        // The first back press leaves the screen open, and only the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenKeepsTheRecoveryCopy() {
        PlanningActivity activity = open(Trips.add(5, 3, "JP"));
        // The recovery copy, a file named stas in the app storage dir, must be absent while the
        // screen is open and non-empty once the screen is destroyed.
        File copy = new File(AppConfig.getInstance().getStorageDir(), "stas");
        assertFalse(copy.exists());

        controller.pause().stop().destroy();

        assertTrue(copy.length() > 0);
    }
}
