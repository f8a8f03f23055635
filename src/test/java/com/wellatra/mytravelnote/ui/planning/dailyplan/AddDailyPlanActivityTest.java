/*
 * Exercises the day editor: adding items with a title, detail, time from a number-pad dialog and a
 * map point, then deleting, sorting and editing rows, prefilling a new item from an expense, and
 * saving the day's country and city. Before each test, trip builds the trip and puts two items,
 * Louvre and Eiffel, on day 1; the editor is opened for day ids 1 and 2. The fab_done button adds
 * a filled new item to the list, and when pressed with the new row empty it saves everything and
 * finishes. items then reads the saved rows back in order as title|detail|minutes|lat,lng strings.
 */
package com.wellatra.mytravelnote.ui.planning.dailyplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dayplan.Trips;
import app.model.DateRecord;
import app.model.TrackedItem;
import app.model.WeightedRecord;
import io.realm.Realm;

/** The day editor, opened for a day as the day card opens it (extra "id"). */
@RunWith(RobolectricTestRunner.class)
public class AddDailyPlanActivityTest {
    /**
     * The default Realm of the test thread, used both to seed records and to read back what the
     * editor saved.
     */
    private final Realm realm = Realm.getDefaultInstance();
    private AddDailyPlanActivity activity;

    @Before
    public void trip() {
        Trips.trip("FR", 2, 0);
        Trips.item(1, 0, "Louvre", "", 570, 48.86, 2.33);
        Trips.item(1, 1, "Eiffel", "tower", 0, null, null);
    }

    @Test
    public void addsEditsDeletesSortsAndSavesItems() {
        // Day 2 starts with no items, and the flag and city set here are saved on its DateRecord.
        open(new Intent().putExtra("id", 2L));
        activity.findViewById(R.id.flag_linear).findViewWithTag("FR").performClick();
        type(R.id.edit_city, "Lyon");

        type(R.id.new_plan_text_view, "Museum");
        type(R.id.new_detail_text_view, "art");
        // "1015" is 10:15, which is stored as 10 × 60 + 15 = 615 minutes.
        pickTime("1015");
        activity.findViewById(R.id.new_map_text_view).performClick();
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened for a result with map_mode -1. The test then feeds back the chosen
        // point as lat and lng extras.
        assertEquals(-1, map.getIntExtra("map_mode", 0));
        shadowOf(activity).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("lat", 45.76).putExtra("lng", 4.83));
        // With the new row filled, done adds Museum to the list instead of leaving the screen.
        done();
        type(R.id.new_plan_text_view, "Cafe");
        pickTime("0800");
        done();
        // Junk is added third, so it is row 2; it is deleted below and never reaches the saved
        // list.
        type(R.id.new_plan_text_view, "Junk");
        done();

        row(2).findViewById(R.id.item_delete).performClick();
        // Sorting puts the 08:00 Cafe before the 10:15 Museum, so Museum moves to row 1 and is the
        // row edited next.
        activity.findViewById(R.id.sort).performClick();
        row(1).findViewById(R.id.edit_more).performClick();
        editInDialog("Musee");

        // With the new row now empty, done saves the items and the day, then finishes with
        // RESULT_OK.
        done();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Cafe has an empty detail and no map point, which shows as ||480|null,null.
        assertEquals(Arrays.asList("Cafe||480|null,null", "Musee|art|615|45.76,4.83"), items(2));
        DateRecord day = realm.where(DateRecord.class).equalTo("id", 2L).findFirst();
        assertEquals("FR", day.getCode());
        assertEquals("Lyon", day.getName());
    }

    /** An edit after a delete goes to the item that was edited, not to the row's old position. */
    @Test
    public void editAfterDeleteReplacesTheEditedItem() {
        // Day 1 holds Louvre at row 0 and Eiffel at row 1. Deleting Louvre shifts Eiffel to row 0
        // before that row is edited.
        open(new Intent().putExtra("id", 1L));
        row(0).findViewById(R.id.item_delete).performClick();
        row(0).findViewById(R.id.edit_more).performClick();
        editInDialog("Eiffel Tower");
        done();
        assertEquals(Arrays.asList("Eiffel Tower|tower|0|null,null"), items(1));
    }

    @Test
    public void expenseFillsTheNewItem() {
        realm.beginTransaction();
        // Expense id 5 has the title Taxi, an amount of 20 in EUR, a time of 600 minutes and a map
        // point. The editor reads it through the expid extra.
        WeightedRecord expense = realm.createObject(WeightedRecord.class, 5L);
        expense.setCodeValue("Taxi");
        expense.setWeightValue(20);
        expense.setNameValue("EUR");
        expense.setTimeValue(600);
        expense.setLatitudeValue(48.8);
        expense.setLongitudeValue(2.3);
        realm.commitTransaction();
        open(new Intent().putExtra("id", 2L).putExtra("expid", 5L));
        assertEquals("Taxi", text(R.id.new_plan_text_view));
        assertTrue(text(R.id.new_detail_text_view).endsWith(" EUR"));
        // 600 minutes shows as 10:00, and because the expense has a point, the map field reads
        // saved.
        assertEquals("10:00", text(R.id.new_time_text_view));
        assertEquals(activity.getString(R.string.saved), text(R.id.new_map_text_view));
        String detail = text(R.id.new_detail_text_view);
        // The first done adds the prefilled item and the second saves and finishes. The detail
        // text captured above is what must be stored.
        done();
        done();
        assertEquals(Arrays.asList("Taxi|" + detail + "|600|48.8,2.3"), items(2));
    }

    private void open(Intent extras) {
        // The intent names the activity explicitly, with the application as context, and carries
        // the given extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDailyPlanActivity.class).putExtras(extras);
        activity = Robolectric.buildActivity(AddDailyPlanActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling lets the list update, or the finish, post before the next step runs.
     */
    private void done() {
        activity.findViewById(R.id.fab_done).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the time into the number-pad picker and presses OK. */
    private void pickTime(String digits) {
        activity.findViewById(R.id.new_time_text_view).performClick();
        ShadowLooper.idleMainLooper();
        // The time picker is the dialog fragment tagged TIME_PICKER, and its dialog is an
        // AlertDialog. Its digit field is found by walking the window's view tree.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TIME_PICKER")).getDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(digits);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the tree depth-first, starting with the view itself, and returns the first EditText it
     * finds, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void editInDialog(String name) {
        ShadowLooper.idleMainLooper();
        // The item edit dialog is the dialog fragment tagged dayplan_itemedit, which is opened by
        // the row's edit_more button.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dayplan_itemedit")).getView();
        ((EditText) dialog.findViewById(R.id.new_plan_text_view)).setText(name);
        dialog.findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list is measured and laid out by hand at 1080 by 5000 pixels so that rows reflect the
     * latest change. findViewHolderForAdapterPosition gives null for a position with no laid-out
     * holder, and reading itemView would then throw.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.dayplan_list);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> items(long dayId) {
        List<String> out = new ArrayList<>();
        // The day's rows are sorted by the order field, so the strings follow the saved order;
        // priority holds the time in minutes.
        for (TrackedItem item : realm.where(TrackedItem.class).equalTo("dailyPlanid", dayId).findAll().sort("order")) {
            out.add(item.getTitle() + "|" + item.getSubtitle() + "|" + item.getPriority() + "|" + item.getLatitude() + "," + item.getLongitude());
        }
        return out;
    }
}
