/*
 * Drives the day-plan fragment inside a running PlanningActivity. open stores a three-day France
 * trip through Trips, starting yesterday so that day 2 is today, and places two items on day 2. It
 * gives day 1 a city, clears day 3's country, then launches the activity and lays the list out.
 * Tests click card views and read back started intents, the clipboard or Realm. card lays the list
 * out again before each lookup, and choose taps an entry of the latest popup menu, idling the main
 * looper around the tap so the click and its effects have run.
 */
package app.dayplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.dailyplan.AddDailyPlanActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.DateRecord;
import app.model.TrackedItem;
import io.realm.Realm;

/** The day-plan tab as PlanningActivity opens it: 3 days in France, day 2 is today and holds two placed items. */
@RunWith(RobolectricTestRunner.class)
public class DayPlanTabTest {
    private PlanningActivity activity;
    private RecyclerView list;
    private final Realm realm = Realm.getDefaultInstance();

    @Before
    public void open() throws Exception {
        // Robolectric puts the public folders outside getExternalStorageDirectory, and FileProvider keeps the
        // folders of an earlier test in a static cache; on a device both are one storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // The cache field is private, so it is reached by reflection; getDeclaredField throws if
        // the library has no field named sCache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Offset -1 puts day 1 on yesterday, so day 2 is today and shows the TODAY label.
        Trips.trip("FR", 3, -1);
        // 570 minutes shows as 09:30; Eiffel, with minutes 0, is the row the timeline labels
        // "end".
        Trips.item(2, 0, "Louvre", null, 570, 48.86, 2.33);
        Trips.item(2, 1, "Eiffel", "tower", 0, 48.85, 2.29);
        realm.beginTransaction();
        // Day 1's city gives the tag "Paris, France". With day 3's country cleared, the test
        // expects its card to show the Make_Plan prompt instead of a date.
        day(1).setNameValue("Paris");
        day(3).setCodeValue(null);
        realm.commitTransaction();
        // The id extra carries Trips.PLAN so the activity opens this trip.
        activity = Robolectric.buildActivity(PlanningActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlanningActivity.class).putExtra("id", Trips.PLAN)).setup().get();
        list = activity.getSupportFragmentManager().findFragmentByTag("dayplan").getView().findViewById(R.id.list);
        layout();
    }

    @Test
    public void listsOneCardPerDayWithItsTimeline() {
        // Adapter position 0 is the header card holding the map, CSV and PDF buttons, so three
        // days make four items and card(n) is day n.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("D1 ", text(card(1), R.id.daily_ordinal));
        assertEquals("Paris, France", text(card(1), R.id.daily_tag_text));
        // Day 2 is today, so its ordinal reads TODAY instead of D2; the trailing space is part of
        // the expected label.
        assertEquals("TODAY ", text(card(2), R.id.daily_ordinal));
        ViewGroup timeline = card(2).findViewById(R.id.daily_content_container);
        assertEquals(2, timeline.getChildCount());
        assertEquals("09:30", text(timeline.getChildAt(0), R.id.time_text_view));
        assertEquals("Louvre", text(timeline.getChildAt(0), R.id.plan_text_view));
        assertEquals("end", text(timeline.getChildAt(1), R.id.time_text_view));
        assertEquals(activity.getString(R.string.Make_Plan), text(card(3), R.id.daily_date));

        // A tap on a card starts the editor for a result, passing the day's DateRecord id as the
        // id extra: 3 for day 3.
        card(3).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddDailyPlanActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3L, edit.getLongExtra("id", 0));
    }

    @Test
    public void dragSwapsTheContentOfTwoDays() {
        ((DayPlanAdapter) list.getAdapter()).movePlan(2, 3);
        assertEquals(2, realm.where(TrackedItem.class).equalTo("dailyPlanid", 3L).count());
        assertEquals(0, realm.where(TrackedItem.class).equalTo("dailyPlanid", 2L).count());
        assertEquals("FR", day(3).getCode());
        assertNull(day(2).getCode());
    }

    @Test
    public void mapButtonsOpenTheMap() {
        // The header map button shows every placed item of the trip with map_mode 1: two titles
        // here.
        card(0).findViewById(R.id.headermap).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1, all.getIntExtra("map_mode", 0));
        assertEquals(2, all.getBundleExtra("poi_bundle").getStringArrayList("title").size());

        // A day's map titles a point with its time and, on the next line, its name; Eiffel has no
        // time, so its title is the name alone.
        card(2).findViewById(R.id.daily_map).performClick();
        Intent day = shadowOf(activity).getNextStartedActivity();
        assertTrue(day.getStringExtra("map_title").startsWith("Day 2 "));
        assertEquals("[09:30\nLouvre, Eiffel]", day.getBundleExtra("poi_bundle").getStringArrayList("title").toString());
    }

    @Test
    public void navigateOpensGoogleMaps() {
        // The navigate popup has one entry per item plus one for the whole route. Picking an item
        // sends a navigation intent to the maps app with its coordinates.
        card(2).findViewById(R.id.daily_navigate).performClick();
        choose("Go to \"Louvre\"");
        Intent go = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=48.86,2.33", go.getDataString());
        assertEquals("com.google.android.apps.maps", go.getPackage());

        // The route entry builds a directions URL through the day's items in order.
        card(2).findViewById(R.id.daily_navigate).performClick();
        choose(activity.getString(R.string.view_all_route));
        assertEquals("https://www.google.com/maps/dir/48.86,2.33/48.85,2.29", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void expenseButtonPrefillsAnExpense() {
        // The chosen item fills in the new expense: the day's date in milliseconds, its minutes,
        // its title and its coordinates.
        card(2).findViewById(R.id.daily_expense).performClick();
        choose("\"Louvre\"");
        Intent expense = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddExpenseActivity.class.getName(), expense.getComponent().getClassName());
        assertEquals(day(2).getDate().getTime(), expense.getLongExtra("date", 0));
        assertEquals(570, expense.getIntExtra("time", 0));
        assertEquals("Louvre", expense.getStringExtra("content"));
        assertEquals(48.86, expense.getDoubleExtra("lat", 0), 0);
    }

    /** The rule paste rests on: the copied text of a day, pasted into another, gives the same items. */
    @Test
    public void copiedDayPastesIntoAnother() {
        card(2).findViewById(R.id.daily_overflow).performClick();
        choose(activity.getString(R.string.copy));
        String copied = clipboard();
        // Each copied line holds position, title, time (or detail when there is no time) and a
        // search link with the coordinates, under a day header.
        assertTrue(copied, copied.startsWith("[SaveTrip Day2]\n1  ˑ  Louvre  ˑ  09:30  ˑ  https://www.google.com/maps/search/?api=1&query=48.86,2.33\n"));

        // Pasting on day 1 must parse that text back; items compares title, detail, minutes and
        // coordinates in order.
        card(1).findViewById(R.id.daily_overflow).performClick();
        choose(activity.getString(R.string.paste));
        assertEquals(items(2), items(1));
    }

    @Test
    public void cardMenuSharesDeletesAndItemLongPressCopies() throws Exception {
        ((ViewGroup) card(2).findViewById(R.id.daily_content_container)).getChildAt(1).performLongClick();
        // A long press on the second timeline row copies text under the same day header, with that
        // item numbered 2 and its detail "tower" where a time would be.
        assertTrue(clipboard().startsWith("[SaveTrip Day2]\n2  ˑ  Eiffel  ˑ  tower  ˑ  https://"));

        card(2).findViewById(R.id.daily_overflow).performClick();
        choose(activity.getString(R.string.share_text));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Eiffel"));

        card(2).findViewById(R.id.daily_overflow).performClick();
        choose(activity.getString(R.string.share_image));
        // The image is shared through a chooser, so the JPEG intent is the EXTRA_INTENT inside the
        // started one.
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", image.getType());
        // /proc/self/fd lists this process's open file descriptors; none may resolve to a .jpg
        // path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // the card's image file is closed once written
            assertFalse(fd.getCanonicalPath().endsWith(".jpg"));
        }

        card(2).findViewById(R.id.daily_overflow).performClick();
        choose(activity.getString(R.string.delete));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete runs only after the confirm click. Once the looper has run, day 2 has no items
        // and its country code is cleared.
        ShadowLooper.idleMainLooper();
        assertEquals(0, realm.where(TrackedItem.class).equalTo("dailyPlanid", 2L).count());
        assertNull(day(2).getCode());
    }

    @Test
    public void headerExportsThePlanAsPdfOrCsv() {
        // The export fragment is added only after the looper runs; the PDF button shows its dialog
        // at once.
        card(0).findViewById(R.id.headercsv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("export").isAdded());

        card(0).findViewById(R.id.headerpdf).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Trips gives DateRecords the ids 1..days, so day(n) is trip day n.
     */
    private DateRecord day(long id) {
        return realm.where(DateRecord.class).equalTo("id", id).findFirst();
    }

    private List<String> items(long dayId) {
        List<String> out = new ArrayList<>();
        // Sorted by order, so two days compare equal only when their items match one to one in
        // sequence.
        for (TrackedItem item : realm.where(TrackedItem.class).equalTo("dailyPlanid", dayId).findAll().sort("order")) {
            out.add(item.getTitle() + "|" + item.getSubtitle() + "|" + item.getPriority() + "|" + item.getLatitude() + "," + item.getLongitude());
        }
        return out;
    }

    private void layout() {
        ShadowLooper.idleMainLooper();
        // A 20000 px tall exact size lets every card get a view holder; cards left out of layout
        // have none, and findViewHolderForAdapterPosition returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private View card(int position) {
        // Lays out again on each call, so the holder reflects data changed by the previous step.
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, the text the last copy action put there.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps the entry of the popup menu just shown. */
    private void choose(String title) {
        // Idles first so the popup opened by the last click is showing; the title must match an
        // entry exactly or the test fails.
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                // The tap is made through the list's item click with position i; a null view is
                // enough for the popup's listener here.
                menu.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu entry " + title);
    }
}
