/*
 * Tests the diary editor on top of a TripFixture that is made fresh before each test; the helpers
 * use its realm and planId. day lists a day's entries in slot order, open builds the editor for a
 * day with the first entry's createdAt as diaryId, and slot looks up a text-and-image fragment by
 * a tag such as item_main or item_sub1. One test fills two slots and a photo, checks the stored
 * entries and the scaled image, then reopens the day to read them back. The other test checks
 * delete on a day with two entries.
 */
package com.wellatra.mytravelnote.ui.planning.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.wellatra.mytravelnote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import app.data.AppConfig;
import app.diary.image.TextImageFragment;
import app.model.DatedEntry;
import app.trip.dialog.TripFixture;
import app.util.TripShareUtils;
import io.realm.RealmResults;

/** Writing a day: text and photo slots, saved in slot order and read back in it; deleting blanks the day. */
@RunWith(RobolectricTestRunner.class)
public class AddDiaryTest {
    private TripFixture trip;

    @Before
    public void setUp() {
        trip = new TripFixture();
    }

    private List<DatedEntry> day(int day) {
        // The entries are sorted by order, so index 0 is the main slot and the later indexes
        // follow the sub slots.
        return trip.realm.where(DatedEntry.class).equalTo("planId", trip.planId).equalTo("day", day).findAll().sort("order");
    }

    /**
     * day(day).get(0) throws unless the day already has an entry. The tests rely on the fixture
     * having entries on days 1 and 2.
     */
    private ActivityController<AddDiaryActivity> open(int day) {
        Intent intent = new Intent(TripFixture.context(), AddDiaryActivity.class)
                .putExtra("day", day).putExtra("planId", trip.planId).putExtra("diaryId", day(day).get(0).getCreatedAt());
        ActivityController<AddDiaryActivity> controller = Robolectric.buildActivity(AddDiaryActivity.class, intent).setup();
        TripFixture.idle();
        return controller;
    }

    private static TextImageFragment slot(Activity activity, String tag) {
        return TripFixture.fragment((AddDiaryActivity) activity, tag);
    }

    private static EditText text(TextImageFragment slot) {
        return slot.getView().findViewById(R.id.edit_text);
    }

    @Test
    public void savesSlotsInOrderWithTheirPhotoScaledDownAndReadsThemBack() throws Exception {
        File photo = new File(TripFixture.context().getCacheDir(), "portrait.png");
        // A blank 1200 by 1600 portrait is written with ImageIO to stand for the photo picked from
        // the gallery.
        ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "png", photo);

        ActivityController<AddDiaryActivity> controller = open(2);
        AddDiaryActivity activity = controller.get();
        text(slot(activity, "item_main")).setText("Kyoto");
        // The gallery result goes straight to the main slot, with request code 1 and the file's
        // URI as data.
        slot(activity, "item_main").onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // back from the gallery, the next slot is offered
        controller.pause().resume();
        TripFixture.idle();
        text(slot(activity, "item_sub1")).setText("Tea house");
        activity.findViewById(R.id.fab_done).performClick();

        List<DatedEntry> entries = day(2);
        assertEquals(2, entries.size());
        assertEquals("Kyoto", entries.get(0).getTitle());
        assertEquals("Tea house", entries.get(1).getTitle());
        assertEquals("JP", entries.get(0).getCode());
        // The photo is stored in a folder named by the plan id under the storage dir, and the
        // entry's tag is its file name.
        File saved = new File(AppConfig.getInstance().getStorageDir() + "/" + trip.planId, entries.get(0).getTag());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the bounds reads the size without loading pixels. Scaling 1200 by 1600 by
        // 0.375 gives 450 by 600, which keeps the 3:4 shape.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(450, bounds.outWidth);
        assertEquals(600, bounds.outHeight);

        // A new editor on the same day loads both slots back, and the main slot comes back with
        // its photo.
        activity = open(2).get();
        assertEquals("Kyoto", text(slot(activity, "item_main")).getText().toString());
        assertTrue(slot(activity, "item_main").hasImage());
        assertEquals("Tea house", text(slot(activity, "item_sub1")).getText().toString());
    }

    @Test
    public void deleteBlanksTheFirstSlotAndRemovesTheOthers() {
        DatedEntry first = day(1).get(0);
        // The first entry gets a code and a title, and a second entry, Dinner, is added at order
        // 1. Delete then has a filled first slot and an extra slot to handle.
        trip.realm.beginTransaction();
        first.setCodeValue("JP");
        first.setTitleValue("Arrived");
        DatedEntry second = trip.realm.createObject(DatedEntry.class, TripShareUtils.nextId(trip.realm, DatedEntry.class, "id"));
        second.setPlanIdValue(trip.planId);
        second.setSequenceValue(1);
        second.setDate(trip.day(1));
        second.setOrderValue(1);
        second.setTitleValue("Dinner");
        trip.realm.commitTransaction();

        AddDiaryActivity activity = open(1).get();
        activity.findViewById(R.id.fab_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TripFixture.idle();

        RealmResults<DatedEntry> left = trip.realm.where(DatedEntry.class).equalTo("planId", trip.planId).equalTo("day", 1).findAll();
        // One entry stays for the day, with an empty title and a null code; the other entry is
        // removed.
        assertEquals(1, left.size());
        assertEquals("", left.get(0).getTitle());
        assertNull(left.get(0).getCode());
    }
}
