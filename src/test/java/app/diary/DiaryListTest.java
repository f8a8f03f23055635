/*
 * Checks the diary tab of PlanningActivity on the three-day trip TripFixture stores: a row at
 * position 0, then one row per day, the photo-only switch kept in plan prefs, and the date picker.
 * The tall-screen qualifier gives the RecyclerView room to bind every row, so row(list, n) finds
 * day n's holder. The second test rebuilds the activity while the picker is open and checks that a
 * date picked on the rebuilt screen still closes it.
 */
package app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.timessquare.CalendarPickerView;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import app.model.DatedEntry;
import app.trip.dialog.TripFixture;
import app.util.PlanUtils;

/** The diary tab: one row per trip day, photo-only mode, jumping to a date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DiaryListTest {

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listsTheDaysAndShowsOnlyPhotosInPhotoMode() {
        TripFixture trip = new TripFixture();
        // Day 1 gets a country code, city, text and photo name, so its row shows the city as tag
        // and the text as content.
        DatedEntry first = trip.realm.where(DatedEntry.class).equalTo("planId", trip.planId).equalTo("day", 1).findFirst();
        trip.realm.beginTransaction();
        first.setCodeValue("JP");
        first.setNameValue("Osaka");
        first.setTitleValue("Arrived");
        first.setTagValue("photo.jpg");
        trip.realm.commitTransaction();

        PlanningActivity activity = trip.open("diary");
        TripFixture.idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // Three trip days plus the row at position 0.
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        View day1 = row(list, 1);
        assertEquals("D1", text(day1, R.id.diary_ordinal).getText().toString());
        assertEquals("Osaka", text(day1, R.id.diary_tag_text).getText().toString());
        assertEquals("Arrived", text(day1, R.id.diary_content_text).getText().toString());
        assertEquals(View.VISIBLE, text(day1, R.id.diary_content_text).getVisibility());
        // The assertion expects day 2 to be today, and its untouched entry to show the
        // write_a_diary prompt.
        assertEquals("TODAY", text(row(list, 2), R.id.diary_ordinal).getText().toString());
        assertEquals(activity.getString(R.string.write_a_diary), text(row(list, 2), R.id.diary_tag_text).getText().toString());

        DiaryListFragment tab = TripFixture.fragment(activity, "diary");
        // view_change turns on photo mode and stores diary_photo as true; day 1's text is then
        // hidden and its image shown.
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.view_change));
        TripFixture.idle();
        assertTrue(PlanUtils.getPlanPrefs(activity).getBoolean("diary_photo", false));
        assertEquals(View.GONE, text(row(list, 1), R.id.diary_content_text).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image_content).getVisibility());

        tab.onOptionsItemSelected(new RoboMenuItem(R.id.select_date));
        TripFixture.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("select_date"));
    }

    @Test
    public void aDatePickedAfterTheScreenTurnsClosesThePicker() {
        TripFixture trip = new TripFixture();
        // The stored current_fragment picks the tab the activity starts on. The controller is kept
        // so the activity can be recreated later.
        PlanUtils.getPrefsEditor(TripFixture.context()).putString("current_fragment", "diary").commit();
        ActivityController<PlanningActivity> screen = Robolectric.buildActivity(PlanningActivity.class,
                new Intent(TripFixture.context(), PlanningActivity.class).putExtra("id", trip.planId)).setup();
        TripFixture.<DiaryListFragment>fragment(screen.get(), "diary").onOptionsItemSelected(new RoboMenuItem(R.id.select_date));
        TripFixture.idle();
        // recreate rebuilds the activity as a configuration change does; the picker comes back by
        // its tag on the new activity, so it is looked up on screen.get() again.
        screen.recreate();
        TripFixture.idle();
        DialogFragment picker = TripFixture.fragment(screen.get(), "select_date");
        ((CalendarPickerView) picker.getView().findViewById(R.id.calendar_view)).selectDate(trip.day(2));
        TripFixture.idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("select_date"));
    }
}
