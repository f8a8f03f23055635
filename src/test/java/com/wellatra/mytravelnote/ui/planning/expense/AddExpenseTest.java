/*
 * Tests the expense editor and two pickers it relies on, against a TripFixture that is made fresh
 * before each test and given a JPY rate of 9.0. open always passes the plan id as id, plus the
 * test's own extras, such as date for a new expense or expenseId for an existing one. only reads
 * back the plan's first expense and gives null when none is left. pick makes popup choices by
 * calling the shadowed popup's click listener.
 */
package com.wellatra.mytravelnote.ui.planning.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.expense.currency.CurrencyPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.data.ExpenseCategory;
import app.model.WeightedRecord;
import app.trip.dialog.TripFixture;

/** Adding, editing and deleting an expense; the quick-add chooser; the currency picker. */
@RunWith(RobolectricTestRunner.class)
public class AddExpenseTest {
    private TripFixture trip;

    @Before
    public void setUp() {
        trip = new TripFixture();
        trip.rate("JPY", 9.0);
    }

    private AddExpenseActivity open(Intent extras) {
        Intent intent = new Intent(TripFixture.context(), AddExpenseActivity.class).putExtra("id", trip.planId).putExtras(extras);
        AddExpenseActivity activity = Robolectric.buildActivity(AddExpenseActivity.class, intent).setup().get();
        TripFixture.idle();
        return activity;
    }

    /**
     * Fires the popup's click listener for every item whose title equals the text, as a tap would.
     * The loop does not stop at the first match.
     */
    private static void pick(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
    }

    /**
     * findFirst returns null once the plan has no expense left, which the delete test checks.
     */
    private WeightedRecord only() {
        return trip.realm.where(WeightedRecord.class).equalTo("planId", trip.planId).findFirst();
    }

    @Test
    public void savesTheFieldsAndPlacesADateBeforeTheTripOnTheBeforeCard() throws Exception {
        // A new expense dated on trip day 0, which the test name says falls before the trip.
        AddExpenseActivity activity = open(new Intent().putExtra("date", trip.day(0).getTime()));
        ((EditText) activity.findViewById(R.id.edit_amount)).setText("1200");
        ((EditText) activity.findViewById(R.id.edit_content)).setText("Ramen");
        // The currency field opens a popup menu, and JPY is picked from it by title.
        activity.findViewById(R.id.edit_currency).performClick();
        pick(ShadowPopupMenu.getLatestPopupMenu(), "JPY");
        ((ViewGroup) activity.findViewById(R.id.chip_category)).getChildAt(ExpenseCategory.FOOD.ordinal()).performClick();
        // the converted amount is a premium feature: no purchase, no toast
        Thread.sleep(800);
        TripFixture.idle();
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.fab_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WeightedRecord record = only();
        // The amount, currency, content and category are stored in weight, name, code and count;
        // the category is stored as its enum ordinal.
        assertEquals(1200, record.getWeight(), 0);
        assertEquals("JPY", record.getName());
        assertEquals("Ramen", record.getCode());
        assertEquals(ExpenseCategory.FOOD.ordinal(), record.getCount());
        // For this date, before the trip, the stored sequence is negative.
        assertEquals(-1353, record.getSequence());
    }

    @Test
    public void editsAndDeletesAnExpense() {
        // An existing 1,000 JPY expense on day 2, which the editor loads by its createdAt through
        // expenseId.
        WeightedRecord record = trip.expense(trip.day(2), 600, 1000, "JPY", 0, null);
        AddExpenseActivity activity = open(new Intent().putExtra("expenseId", record.getCreatedAt()));
        EditText amount = activity.findViewById(R.id.edit_amount);
        // The amount is stored as a double, so the field shows 1000.0.
        assertEquals("1000.0", amount.getText().toString());
        amount.setText("1500");
        activity.findViewById(R.id.fab_done).performClick();
        // record is the managed Realm object, so it reads the saved 1500 without a new query.
        assertEquals(1500, record.getWeight(), 0);

        activity = open(new Intent().putExtra("expenseId", record.getCreatedAt()));
        // Delete needs confirmation through the positive button of the latest dialog, after which
        // the plan has no expense left.
        activity.findViewById(R.id.fab_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TripFixture.idle();
        assertNull(only());
    }

    @Test
    public void quickAddChooserAnswersThePressedButton() {
        // The chooser answers with RESULT_OK and puts the id of the pressed button under
        // ID_EXTRA_KEY.
        FlaotingIconActivity chooser = Robolectric.buildActivity(FlaotingIconActivity.class).setup().get();
        chooser.findViewById(R.id.fab_food).performClick();
        TripFixture.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(R.id.fab_food, shadowOf(chooser).getResultIntent().getIntExtra(FlaotingIconActivity.ID_EXTRA_KEY, 0));
    }

    @Test
    public void currencyPickerReturnsASuggestedOrAnyCode() {
        // With cclist holding JPY and stdcc set to KRW, the test searches the suggested rows for
        // the JPY code and taps that row.
        Intent intent = new Intent(TripFixture.context(), CurrencyPickerActivity.class)
                .putExtra("cclist", new String[]{"JPY"}).putExtra("stdcc", "KRW");
        CurrencyPickerActivity picker = Robolectric.buildActivity(CurrencyPickerActivity.class, intent).setup().get();
        ViewGroup suggested = picker.findViewById(R.id.container);
        for (int i = 0; i < suggested.getChildCount(); i++) {
            if (((TextView) suggested.getChildAt(i).findViewById(R.id.currency_code)).getText().toString().equals("JPY")) {
                suggested.getChildAt(i).performClick();
            }
        }
        assertEquals("JPY", shadowOf(picker).getResultIntent().getStringExtra("currencyCode"));

        // Opened with no extras, the picker still fills currency_list. Tapping the row at position
        // 3 returns the code that row shows and finishes the picker.
        picker = Robolectric.buildActivity(CurrencyPickerActivity.class,
                new Intent(TripFixture.context(), CurrencyPickerActivity.class)).setup().get();
        TripFixture.idle();
        RecyclerView all = picker.findViewById(R.id.currency_list);
        android.view.View row = all.findViewHolderForAdapterPosition(3).itemView;
        row.performClick();
        assertEquals(((TextView) row.findViewById(R.id.currency_code)).getText().toString(),
                shadowOf(picker).getResultIntent().getStringExtra("currencyCode"));
        assertTrue(picker.isFinishing());
    }
}
