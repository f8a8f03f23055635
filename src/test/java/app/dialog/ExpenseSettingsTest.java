/*
 * Opens each expense setting from the expense tab's options menu through TripFixture and checks
 * what its Done or Save button writes to the trip's PlanData: exchange rates as Venue rows, cash
 * budgets as NamedEvent rows and category labels as a string list. open selects the menu item on
 * the tab, looks up the dialog fragment by tag and idles again so its rows exist. field finds an
 * input through the tag of its row. The rate test points the remote_rate_server default of
 * Firebase Remote Config at a local RatesServer and polls until the fetched rate appears.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.ExpenseCategory;
import app.model.NamedEvent;
import app.model.PlanData;
import app.model.Venue;
import app.trip.dialog.ParentFragment;
import app.trip.dialog.TripFixture;
import ratesserver.RatesServer;

/** The settings the expense tab opens: exchange rates (from the local rate server), cash budgets, category labels. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseSettingsTest {
    private TripFixture trip;
    private PlanningActivity activity;

    @Before
    public void setUp() {
        trip = new TripFixture();
        activity = trip.open("expense");
    }

    /** Opens a setting from the tab's menu and lays its rows out. */
    private View open(int menuItem, String tag) {
        ParentFragment tab = TripFixture.fragment(activity, "expense");
        // The menu item goes straight to the tab's handler; the dialog is not there until the
        // looper runs, hence the idle before the lookup.
        tab.onOptionsItemSelected(new RoboMenuItem(menuItem));
        TripFixture.idle();
        View view = TripFixture.<androidx.fragment.app.DialogFragment>fragment(activity, tag).getView();
        // The second idle lets the dialog fill in its rows.
        TripFixture.idle();
        return view;
    }

    private static EditText field(View view, int container, Object tag, int id) {
        // Rows are found by their view tag, a currency code or a category ordinal, and then the
        // input inside that row.
        return ((ViewGroup) view.findViewById(container)).findViewWithTag(tag).findViewById(id);
    }

    @Test
    public void ratesComeFromTheRateServiceCanBeEditedAndAreSaved() throws Exception {
        RatesServer server = RatesServer.start(0);
        try {
            // The rate fetch reads its server address from this remote-config default, so setting
            // it first sends the dialog to the local server.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("remote_rate_server", (Object) server.url()));
            View view = open(R.id.exchange_rate_setting, "currency_setting");
            EditText jpy = field(view, R.id.currency_list_container, "JPY", R.id.exchange_rate);
            // The fetched value arrives later, so the loop sleeps and idles up to 100 × 20 ms = 2
            // s while the JPY field still reads 0.
            for (int i = 0; i < 100 && Double.parseDouble(jpy.getText().toString()) == 0; i++) {
                Thread.sleep(20);
                TripFixture.idle();
            }
            assertEquals(9.0, Double.parseDouble(jpy.getText().toString()), 1e-9);
            assertEquals(1350.0, Double.parseDouble(field(view, R.id.currency_list_container, "USD", R.id.exchange_rate).getText().toString()), 1e-9);
            // The edited 9.5 must replace the fetched 9.0 when the dialog is saved.
            jpy.setText("9.5");
            view.findViewById(R.id.done_button).performClick();
        } finally {
            server.stop();
        }
        // Each saved Venue holds the standard currency KRW as street, the foreign code as city and
        // the rate as score. The plan also records a fetch date and keeps KRW in notes.
        PlanData plan = trip.plan();
        Map<String, Double> saved = new HashMap<>();
        for (Venue venue : plan.getExchangeRateList()) {
            assertEquals("KRW", venue.getStreet());
            saved.put(venue.getCity(), venue.getScore());
        }
        assertEquals(9.5, saved.get("JPY"), 0);
        assertEquals(1350.0, saved.get("USD"), 0);
        assertNotNull(plan.getCurrencyGetDate());
        assertEquals("KRW", plan.getNotes());
    }

    @Test
    public void aNewStandardCurrencySavesExactlyTheRowsShown() {
        View view = open(R.id.exchange_rate_setting, "currency_setting");
        view.findViewById(R.id.currency_change).performClick();
        // The new standard currency comes back as an activity result with the extra currencyCode.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("currencyCode", "JPY"));
        TripFixture.idle();
        view.findViewById(R.id.done_button).performClick();

        List<String> saved = new ArrayList<>();
        for (Venue venue : trip.plan().getExchangeRateList()) {
            assertEquals("JPY", venue.getStreet());
            saved.add(venue.getCity());
        }
        // After the switch to JPY, exactly one rate row is saved, USD, with no row for JPY itself,
        // and notes now holds JPY.
        assertEquals(Collections.singletonList("USD"), saved);
        assertEquals("JPY", trip.plan().getNotes());
    }

    @Test
    public void cashBudgetIsSavedPerCurrencyInWholeUnits() {
        View view = open(R.id.budget_setting, "budget_setting");
        // 30000.75 must be saved as 30000: the fraction is dropped, not rounded up to 30001.
        field(view, R.id.budget_container, "JPY", R.id.exchange_rate).setText("30000.75");
        view.findViewById(R.id.done_button).performClick();
        Map<String, Long> budgets = new HashMap<>();
        // A budget is a NamedEvent with the currency as name and the amount as timestamp; KRW,
        // left empty, is saved as 0.
        for (NamedEvent budget : trip.plan().getCashBudgetList()) {
            budgets.put(budget.getName(), budget.getTimestamp());
        }
        assertEquals(30000L, (long) budgets.get("JPY"));
        assertEquals(0L, (long) budgets.get("KRW"));
    }

    @Test
    public void customCategoryLabelsAreSavedAndReset() {
        View view = open(R.id.category_setting, "category_setting");
        field(view, R.id.category_container, ExpenseCategory.FOOD.ordinal(), R.id.edit_text).setText("Ramen");
        view.findViewById(R.id.save_button).performClick();
        TripFixture.idle();
        // Saving writes one label for each ExpenseCategory, indexed by ordinal, with an empty
        // string for any label not edited.
        assertEquals(ExpenseCategory.values().length, trip.plan().getCustomCategoryList().size());
        assertEquals("Ramen", ExpenseCategory.FOOD.getLabelForTrip(activity, trip.plan()));
        assertEquals("", trip.plan().getCustomCategoryList().get(ExpenseCategory.TRANSPORT.ordinal()));

        view = open(R.id.category_setting, "category_setting");
        // Reset asks for confirmation first; after the positive button the whole label list is
        // emptied.
        view.findViewById(R.id.reset_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TripFixture.idle();
        assertTrue(trip.plan().getCustomCategoryList().isEmpty());
    }
}
