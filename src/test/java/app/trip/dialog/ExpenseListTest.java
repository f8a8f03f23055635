/*
 * Drives the expense tab of PlanningActivity on the three-day KRW trip from TripFixture, with a
 * saved JPY rate of 9. Each test first writes expenses through the fixture and then calls open(),
 * because the list reads the plan's records when it is built. Views are then found through the
 * RecyclerView by adapter position. The tests check the started intents with Robolectric shadows,
 * and the popup menus through TripFixture's window scan.
 */
package app.trip.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.dailyplan.AddDailyPlanActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;
import com.wellatra.mytravelnote.ui.planning.expense.FlaotingIconActivity;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;

import app.data.ExpenseCategory;
import app.model.WeightedRecord;
import app.util.PlanUtils;

/** The expense tab: cards, totals in the plan currency, rows, tapping and long-pressing rows, the card menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ExpenseListTest {
    private TripFixture trip;
    private PlanningActivity activity;
    /**
     * This is set by open(), and card() and row() look views up through it, so tests call open()
     * before either of them.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        trip = new TripFixture();
        // Every test starts with 1 JPY worth 9 KRW, so 1000 JPY shows as 9000 KRW.
        trip.rate("JPY", 9.0);
    }

    private void open() {
        // The activity opens on the expense tab and the looper is drained, so the list is laid out
        // before positions are looked up.
        activity = trip.open("expense");
        TripFixture.idle();
        list = activity.findViewById(R.id.list);
    }

    /** Card p (0 before the trip, 1..3 the days, 4 after it) sits under the header. */
    private View card(int p) {
        // Position 0 is the header, so card p sits at p + 1; a holder is found only if laid out,
        // which the very tall screen qualifier makes true for every card.
        return list.findViewHolderForAdapterPosition(p + 1).itemView;
    }

    private View row(int p, int index) {
        // A card's rows are the children of its container, in the order the card lists them.
        return ((ViewGroup) card(p).findViewById(R.id.container)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String krw(double amount) {
        // Totals and converted amounts are shown in the plan currency KRW, so expectations are
        // formatted the same way.
        return PlanUtils.formatCurrency(amount, "KRW");
    }

    @Test
    public void cardsTotalEachDayInThePlanCurrencyWithTheSavedRates() {
        // Days 0 and -3 both fall before the trip and day 4 after it; the USD expense on day 2 has
        // no saved rate.
        trip.expense(trip.day(1), 750, 1000, "JPY", ExpenseCategory.FOOD.ordinal(), null);
        trip.expense(trip.day(1), 800, 5000, "KRW", 0, null);
        trip.expense(trip.day(0), 600, 100, "JPY", 0, null);
        trip.expense(trip.day(-3), 600, 300, "KRW", 0, null);
        trip.expense(trip.day(4), 600, 200, "JPY", 0, null);
        trip.expense(trip.day(2), 600, 50, "USD", 0, null);
        open();

        // The header plus five cards: before the trip, the three days, and after it.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.before_trip), text(card(0), R.id.ordinal));
        // Both pre-trip expenses land on card 0: 100 JPY * 9 + 300 KRW = 1200 KRW, shown as two
        // rows.
        assertEquals(krw(100 * 9 + 300), text(card(0), R.id.amount));
        assertEquals(2, ((ViewGroup) card(0).findViewById(R.id.container)).getChildCount());
        // 1000 JPY * 9 + 5000 KRW = 14000 KRW.
        assertEquals(krw(1000 * 9 + 5000), text(card(1), R.id.amount));
        assertEquals(activity.getString(R.string.after_trip), text(card(4), R.id.ordinal));
        assertEquals(krw(200 * 9), text(card(4), R.id.amount));
        // today's card; a currency without a saved rate stays out of the total
        assertEquals("TODAY", text(card(2), R.id.ordinal));
        assertEquals(krw(0), text(card(2), R.id.amount));
        // The USD row shows this text in place of a converted amount.
        assertEquals("convert error", text(row(2, 0), R.id.amount_std));

        View food = row(1, 0);
        // The FOOD category gives the row its label; the row shows the amount in JPY, and 9000 in
        // KRW beside it.
        assertEquals(activity.getString(R.string.food_beverage), text(food, R.id.content));
        assertEquals("JPY", text(food, R.id.currency_code));
        assertEquals(PlanUtils.formatCurrency(1000, "JPY"), text(food, R.id.amount));
        assertEquals(krw(9000), text(food, R.id.amount_std));
        assertEquals("KRW", text(food, R.id.currency_code_std));
    }

    @Test
    public void tappingARowEditsItOrShowsItsPhotoDetail() {
        WeightedRecord plain = trip.expense(trip.day(1), 600, 1000, "JPY", 0, null);
        // Rows are in time order, 600 then 700 minutes, so row 0 has no photo and row 1 has
        // receipt.jpg.
        trip.expense(trip.day(1), 700, 2000, "JPY", 0, "receipt.jpg");
        open();

        row(1, 0).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddExpenseActivity.class.getName(), edit.getComponent().getClassName());
        // The editor identifies the expense by its createdAt value passed as expenseId.
        assertEquals(plain.getCreatedAt(), edit.getLongExtra("expenseId", -1));

        row(1, 1).performClick();
        TripFixture.idle();
        // A row with a photo opens the view_expense dialog instead of the editor.
        ExpenseDialog dialog = TripFixture.fragment(activity, "view_expense");
        assertNotNull(dialog);
        View view = dialog.getView();
        assertEquals(PlanUtils.formatCurrency(2000, "JPY"), text(view, R.id.amount_text));
        view.findViewById(R.id.amount_text).performClick();
        // Tapping the amount switches it to the plan currency: 2000 JPY * 9 = 18000 KRW.
        assertEquals(krw(18000), text(view, R.id.amount_text));
        assertEquals("KRW", text(view, R.id.currency_text));
    }

    @Test
    public void longPressMovesAnExpenseToTheNextDayOrAddsItToDayPlans() {
        WeightedRecord record = trip.expense(trip.day(1), 600, 1000, "JPY", 0, null);
        open();

        row(1, 0).performLongClick();
        TripFixture.click(TripFixture.popup(), activity.getString(R.string.move_to_tomorrow));
        // The sequence moves from day 1 to 2 before the looper runs, so the record is written at
        // once; the list catches up after idle.
        assertEquals(2, record.getSequence());
        TripFixture.idle();
        assertEquals(0, ((ViewGroup) card(1).findViewById(R.id.container)).getChildCount());
        // Card 2 now holds the moved expense, 1000 JPY * 9 = 9000 KRW.
        assertEquals(krw(9000), text(card(2), R.id.amount));

        row(2, 0).performLongClick();
        TripFixture.click(TripFixture.popup(), activity.getString(R.string.add_to_plans));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDailyPlanActivity.class.getName(), intent.getComponent().getClassName());
        // The day plan editor gets the expense's createdAt as expid.
        assertEquals(record.getCreatedAt(), intent.getLongExtra("expid", -1));
    }

    @Test
    public void aLongPressByTouchOnlyOpensTheRowMenu() {
        trip.expense(trip.day(1), 600, 1000, "JPY", 0, null);
        open();
        View row = row(1, 0);
        long down = SystemClock.uptimeMillis();
        // The down and up events share the down time, with one second of looper time between them,
        // longer than the long-press timeout.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TripFixture.idle();

        assertNotNull(TripFixture.popup());
        // the last started is still the screen's notification permission request, not the editor
        assertEquals(700, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cardMenuSumsByCurrencyAndAddsForThatDay() {
        trip.expense(trip.day(3), 600, 1000, "JPY", 0, null);
        trip.expense(trip.day(3), 610, 500, "JPY", 0, null);
        // Card 3 holds two JPY expenses and one KRW expense.
        trip.expense(trip.day(3), 620, 7000, "KRW", 0, null);
        open();

        card(3).findViewById(R.id.more_button).performClick();
        TripFixture.click(TripFixture.popup(), activity.getString(R.string.sum_by_currency));
        // Amounts are summed per currency without converting: 1000 + 500 gives 1500 JPY, listed as
        // the code, three spaces and the amount, under the menu title.
        assertTrue(TripFixture.titles(TripFixture.popup()).containsAll(Arrays.asList(
                activity.getString(R.string.sum_by_currency),
                "JPY   " + PlanUtils.formatCurrency(1500, "JPY"), "KRW   " + krw(7000))));

        card(3).findViewById(R.id.more_button).performClick();
        TripFixture.click(TripFixture.popup(), activity.getString(R.string.add_expense));
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The add action passes the card's day in milliseconds as date.
        assertEquals(trip.day(3).getTime(), add.getLongExtra("date", 0));
    }

    @Test
    public void quickAddOpensTheChooserAndPresetsTheChosenCategory() {
        open();
        ParentFragment tab = TripFixture.fragment(activity, "expense");
        // The tab's menu handler is called directly with a fake item instead of opening the
        // options menu.
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FlaotingIconActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser returns the id of the button picked, and fab_food becomes the FOOD category
        // on the new expense.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", R.id.fab_food));
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddExpenseActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(ExpenseCategory.FOOD.ordinal(), add.getIntExtra("category", 0));
    }

    @Test
    public void headerMapButtonShowsTheExpensePlaces() {
        open();
        // The header is adapter position 0, ahead of the cards.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.headermap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        // The map opens with map_mode 2 for the expense places.
        assertEquals(2, map.getIntExtra("map_mode", 0));
    }
}
