/*
 * Exercises the home screen from MainActivity's start through the trip list, year filter,
 * create-trip page, card menus and overflow menu, and checks both the views and the Realm rows and
 * folders behind them. Test data is written through the Trips helpers. home builds the activity
 * and drains the main looper, list lays out the recycler view so its cards are bound, and card and
 * cardMenu act on the first card. createTripPage waits for the region grids, which are filled off
 * the main thread, before any country tag is clicked.
 */
package com.wellatra.mytravelnote.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.timessquare.CalendarPickerView;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;
import com.wellatra.mytravelnote.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import app.data.AppConfig;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.UserProfile;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import io.realm.Realm;

/** The home screen's jobs, from the app's start (TravelNoteApp) through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Idling after setup runs the work the activity posted while it was created, so the list holds
     * its data before the test reads it.
     */
    private MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A RecyclerView creates its child rows only during layout, so without this pass getChildAt
     * would return null. Each call lays the list out again, which picks up adapter changes made
     * since the last call.
     */
    private RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.plan_list_recycler_view);
        Trips.layout(list);
        return list;
    }

    private View card(MainActivity activity, int index) {
        return list(activity).getChildAt(index);
    }

    /**
     * The card menu hangs off card_delete_button and is an AndroidX popup, so it is picked through
     * Trips.pickPopupItem instead of ShadowPopupMenu.
     */
    private void cardMenu(MainActivity activity, int itemId) {
        card(activity, 0).findViewById(R.id.card_delete_button).performClick();
        Trips.pickPopupItem(activity, itemId);
    }

    @Test
    public void tripListShowsNewestFirstWithTitleDatesAndCounts() {
        // Trips.add takes the start offset in days from today, then the length in days, then the
        // country codes. The later trip gets a title and is expected to be listed first.
        Trips.add(3, 2, "JP");
        PlanData later = Trips.add(40, 3, "FR", "IT");
        Realm.getDefaultInstance().beginTransaction();
        later.changeTitle("Honeymoon");
        Realm.getDefaultInstance().commitTransaction();
        MainActivity activity = home();

        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Honeymoon", Trips.text(first, R.id.text_country_name));
        // A title replaces the country name on the card. For this card the summary is checked only
        // up to the text after its length.
        assertTrue(Trips.text(first, R.id.summmary_text).startsWith("3 days trip, "));
        assertEquals(View.VISIBLE, first.findViewById(R.id.plan_card_flag_1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.plan_card_flag_2).getVisibility());
        assertEquals("40 days left", Trips.text(first, R.id.ddaycount_text));
        View second = list.getChildAt(1);
        // Trips.add stores the end one second past midnight of the last day, so the expected range
        // is built the same way. For a trip starting on day 3 with length 2, that is day 3 to day
        // 4 plus 1000 ms.
        assertEquals(PlanUtils.formatDateRange(activity, Trips.day(3).getTime(), Trips.day(4).getTime() + 1000),
                Trips.text(second, R.id.date_range_text));
        assertEquals("2 days trip", Trips.text(second, R.id.summmary_text));
        assertEquals("3 days left", Trips.text(second, R.id.ddaycount_text));
    }

    @Test
    public void yearFilterShowsOnlyThatYearsTrips() {
        Trips.add(-400, 2, "JP");
        Trips.add(5, 2, "KR");
        // Date.getYear counts from 1900, so 1900 is added back to get the calendar year. The popup
        // is expected to hold ALL and two years, with the older trip's year third.
        int oldYear = Trips.day(-400).getYear() + 1900;
        MainActivity activity = home();

        Button yearButton = activity.findViewById(R.id.home_year_Button);
        yearButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("ALL", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals(3, popup.getMenu().size());
        assertEquals(String.valueOf(oldYear), popup.getMenu().getItem(2).getTitle().toString());

        // The listener is called directly with the item, just as a tap on that row would call it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(String.valueOf(oldYear), yearButton.getText().toString());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        yearButton.performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picking item 0, ALL, lifts the filter, and both trips show again.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aCountryAddedToATripWithoutCountriesIsItsOnlyOne() {
        PlanData trip = Trips.add(3, 2);
        app.util.TripShareUtils.addCountry(Realm.getDefaultInstance(), trip, "FR");
        // The trip starts with no countries, and the added code is expected to be its only entry
        // in the semicolon-terminated list.
        assertEquals("FR;", trip.getCurrencyCode());
        assertEquals(1, list(home()).getAdapter().getItemCount());
    }

    /** Picks the days on the calendar and waits for the region grids of the create-trip page. */
    private View createTripPage(MainActivity activity, int lastDay) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        // Moving the pager to page 1 posts work, and idling builds that page before the calendar
        // is looked up.
        ShadowLooper.idleMainLooper();
        CalendarPickerView calendar = activity.findViewById(R.id.calendar_view);
        calendar.selectDate(Trips.day(lastDay)); // today is already picked: this closes the range
        final View page = (View) calendar.getParent();
        final View root = page.getRootView();
        // Waits up to about three seconds for the JP and FR cells to appear.
        Trips.idleUntil(() -> root.findViewWithTag("JP") != null && root.findViewWithTag("FR") != null);
        return root;
    }

    @Test
    public void createTripWritesThePlanItsDaysAndFolderAndOpensIt() throws Exception {
        MainActivity activity = home();
        // Picking today through day 2 gives a three-day trip. JP and FR are clicked in that order,
        // and the plan is expected to store them in that order as JP;FR;.
        View root = createTripPage(activity, 2);
        root.findViewWithTag("JP").performClick();
        root.findViewWithTag("FR").performClick();

        // The floating action button saves the trip and is expected to open PlanningActivity, with
        // the new plan id in the id extra.
        activity.findViewById(R.id.fab).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanningActivity.class.getName(), next.getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        PlanData plan = realm.where(PlanData.class).findFirst();
        assertEquals(plan.getRecordId(), next.getLongExtra("id", 0));
        assertEquals("JP;FR;", plan.getCurrencyCode());
        // The start date equals today's local midnight. Each of the three days is expected to get
        // exactly one DateRecord row and one DatedEntry row.
        assertEquals(Trips.day(0), plan.getStartDate());
        assertEquals(3, PlanUtils.getPlanDayCount(plan));
        assertEquals(3, realm.where(DateRecord.class).equalTo("planId", plan.getRecordId()).count());
        assertEquals(3, realm.where(DatedEntry.class).equalTo("planId", plan.getRecordId()).count());
        // One passport checklist row is expected for the new plan. The plan also gets a folder
        // named by its id under the storage dir, and the id is saved as current_plan_id.
        assertEquals("passport", realm.where(UserProfile.class).equalTo("planId", plan.getRecordId()).findFirst().getEmail());
        assertTrue(new File(AppConfig.getInstance().getStorageDir(), String.valueOf(plan.getRecordId())).isDirectory());
        assertEquals(plan.getRecordId(), PlanUtils.getPlanPrefs(activity).getLong("current_plan_id", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createTripCopiesTheChecklistOfATripThatStartsLater() throws Exception {
        // An existing trip 30 days ahead owns a checklist row with the value visa. The new trip
        // starts earlier and is expected to receive a copy of that row.
        PlanData later = Trips.add(30, 2, "KR");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UserProfile rule = realm.createObject(UserProfile.class, 1L);
        rule.setEmailValue("visa");
        rule.setPlanIdValue(later.getRecordId());
        realm.commitTransaction();
        MainActivity activity = home();
        createTripPage(activity, 1).findViewWithTag("JP").performClick();

        activity.findViewById(R.id.fab).performClick();

        long id = shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0);
        assertEquals("visa", realm.where(UserProfile.class).equalTo("planId", id).findFirst().getEmail());
    }

    @Test
    public void createTripTakesAtMostTenCountries() throws Exception {
        MainActivity activity = home();
        View root = createTripPage(activity, 0);
        // Eleven codes are clicked and only ten are accepted, so the last one clicked, US, stays
        // unselected and is left out of the plan.
        String[] codes = {"JP", "KR", "CN", "TW", "HK", "FR", "DE", "IT", "ES", "GB", "US"};
        // This wait differs from the one in createTripPage because all eleven cells must exist
        // before any of them is clicked.
        Trips.idleUntil(() -> java.util.Arrays.stream(codes).allMatch(code -> root.findViewWithTag(code) != null));
        for (String code : codes) {
            root.findViewWithTag(code).performClick();
        }
        assertFalse(root.findViewWithTag("US").isSelected());

        activity.findViewById(R.id.fab).performClick();
        PlanData plan = Realm.getDefaultInstance().where(PlanData.class).findFirst();
        // The plan's position field holds the number of chosen countries, as Trips.add also sets
        // it.
        assertEquals(10, plan.getPosition());
        assertFalse(plan.getCurrencyCode().contains("US"));
    }

    @Test
    public void createTripStillWorksAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and builds it again, so the create flow runs against the
        // restored pager and its pages.
        controller.recreate();
        MainActivity activity = controller.get();
        View root = createTripPage(activity, 1);
        root.findViewWithTag("JP").performClick();

        activity.findViewById(R.id.fab).performClick();

        assertEquals("JP;", Realm.getDefaultInstance().where(PlanData.class).findFirst().getCurrencyCode());
    }

    @Test
    public void tappingACardOpensThatTrip() {
        PlanData plan = Trips.add(3, 2, "JP");
        MainActivity activity = home();

        // Tapping the card body opens that trip by id and finishes the home screen.
        card(activity, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(plan.getRecordId(), next.getLongExtra("id", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the date-change dialog from the card menu, picks the new first and last day, and
     * confirms. Idling afterwards lets the trip's rows and the card list update.
     */
    private void changeDates(MainActivity activity, int first, int last) {
        cardMenu(activity, R.id.item_modify);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("plandatechange");
        CalendarPickerView calendar = dialog.getView().findViewById(R.id.calendar_view);
        calendar.selectDate(Trips.day(first));
        calendar.selectDate(Trips.day(last));
        dialog.getView().findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the trip-day number stored on the expense with exactly this date. It fails the test
     * when the plan has no such expense.
     */
    private int tripDay(Realm realm, long planId, long date) {
        for (WeightedRecord record : realm.where(WeightedRecord.class).equalTo("planId", planId).findAll()) {
            if (record.getDate().getTime() == date) {
                return record.getSequence();
            }
        }
        throw new AssertionError();
    }

    @Test
    public void changingDatesAddsAndRemovesDaysAndExpensesFollow() {
        // The trip covers days 1 to 3 from today, so the expenses on day 2 and day 1 fall on its
        // second and first trip days.
        PlanData plan = Trips.add(1, 3, "JP");
        Trips.expense(plan, Trips.day(2), "USD", 10, 0, 0);
        Trips.expense(plan, Trips.day(1), "USD", 20, 0, 0);
        long id = plan.getRecordId();
        MainActivity activity = home();
        Realm realm = Realm.getDefaultInstance();

        // Growing the trip to five days adds two more DateRecord and DatedEntry rows, the last one
        // dated day 5. The expense on day 2 keeps trip day 2.
        changeDates(activity, 1, 5); // 3 days -> 5 days
        assertEquals(5, realm.where(DateRecord.class).equalTo("planId", id).count());
        assertEquals(5, realm.where(DatedEntry.class).equalTo("planId", id).count());
        assertEquals(Trips.day(5), realm.where(DateRecord.class).equalTo("planId", id).equalTo("day", 5).findFirst().getDate());
        assertEquals(2, tripDay(realm, id, Trips.day(2).getTime()));
        assertEquals("5 days trip", Trips.text(card(activity, 0), R.id.summmary_text));

        // Starting on day 2 and keeping two days drops rows at both ends. The day-2 expense
        // becomes trip day 1, and the day-1 expense now falls before the start and gets the value
        // asserted below.
        changeDates(activity, 2, 3); // 5 days -> 2 days, one day later
        assertEquals(2, realm.where(DateRecord.class).equalTo("planId", id).count());
        assertEquals(2, realm.where(DatedEntry.class).equalTo("planId", id).count());
        assertEquals(Trips.day(2), realm.where(DateRecord.class).equalTo("planId", id).equalTo("day", 1).findFirst().getDate());
        assertEquals(1, tripDay(realm, id, Trips.day(2).getTime()));
        assertEquals(-1353, tripDay(realm, id, Trips.day(1).getTime())); // now before the trip
        assertEquals("2 days trip", Trips.text(card(activity, 0), R.id.summmary_text));
    }

    @Test
    public void addingATitleShowsItOnTheCard() {
        Trips.add(3, 2, "JP");
        MainActivity activity = home();

        cardMenu(activity, R.id.item_add_title);
        // Dialog fragments are found by the tags they were shown with. The title is typed into the
        // dialog's field before done is tapped.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addtitle");
        ((EditText) dialog.getView().findViewById(R.id.text_view)).setText("Tokyo food");
        dialog.getView().findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Tokyo food", Realm.getDefaultInstance().where(PlanData.class).findFirst().getTitle());
        assertEquals("Tokyo food", Trips.text(card(activity, 0), R.id.text_country_name));
    }

    @Test
    public void deletingATripRemovesItsRowsAndFolderAndTheLastShowsTheEmptyState() {
        // Two trips are set up; the one on day 3 has an expense and a folder, so its delete must
        // also remove those.
        Trips.add(1, 2, "KR");
        PlanData plan = Trips.add(3, 2, "JP");
        Trips.expense(plan, Trips.day(3), "USD", 10, 0, 0);
        File folder = new File(AppConfig.getInstance().getStorageDir(), String.valueOf(plan.getRecordId()));
        folder.mkdirs();
        MainActivity activity = home();

        // The first card is deleted twice. After the first delete one card remains and the empty
        // container stays hidden; after the second none remain and the container shows.
        for (int left = 1; left >= 0; left--) {
            cardMenu(activity, R.id.item_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(left, list(activity).getAdapter().getItemCount());
            assertEquals(left == 0 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.empty_container).getVisibility());
        }

        // After both deletes no plan, day, entry or expense row is left, and the folder made for
        // the second trip is gone.
        Realm realm = Realm.getDefaultInstance();
        assertNull(realm.where(PlanData.class).findFirst());
        assertEquals(0, realm.where(DateRecord.class).count());
        assertEquals(0, realm.where(DatedEntry.class).count());
        assertEquals(0, realm.where(WeightedRecord.class).count());
        assertFalse(folder.exists());
    }

    @Test
    public void overflowMenuOpensSettingsAndDataManager() {
        MainActivity activity = home();

        activity.findViewById(R.id.home_more_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is looked up by id and handed to the listener, just as a tap on it would
        // be.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same popup is used again. getNextStartedActivity removes each intent as it reads it,
        // so this check sees only the data manager's start.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_manage_data));
        assertEquals(DataManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
