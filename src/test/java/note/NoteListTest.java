/*
 * Drives PlanningActivity on its notes tab, with a trip and notes made by TestTrip, and checks the
 * cards, what tapping a card opens for each content type, the card's popup menu and the menu
 * switch to the checklist. The helpers open the tab through a stored preference, force the
 * RecyclerView to lay out so its card views exist, and find the popup's list among the window
 * views.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.note.AddNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import app.data.AppConfig;
import app.data.ContentType;
import app.model.Reminder;
import app.util.PlanUtils;
import io.realm.Realm;

/** The notes tab: the cards, opening a note by its type, the card menu, the switch to the checklist. */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    /**
     * The "current_fragment" preference picks the tab PlanningActivity opens; commit writes it
     * before the activity is built, and idling the main looper lets posted work finish.
     */
    private PlanningActivity openNotes() {
        PlanUtils.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("current_fragment", "note").commit();
        PlanningActivity activity = Robolectric.buildActivity(PlanningActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Measures and lays out the list at 1000x4000 so the RecyclerView binds its view holders;
     * without a layout pass findViewHolderForAdapterPosition finds none, and the tall size keeps
     * several cards on screen at once.
     */
    private static View card(PlanningActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTitleTagAndTextOrImageByType() {
        long planId = TestTrip.create(0, "JP");
        // TestTrip.note takes the title, city, country code, content or file name, preview and the
        // content type as its enum ordinal.
        TestTrip.note(planId, "Ramen", "Sapporo", "JP", "Miso ramen", null, ContentType.TEXT_INPUT.ordinal());
        TestTrip.note(planId, "Castle", "", "JP", "castle.jpg", null, ContentType.ATTACH_IMG.ordinal());
        PlanningActivity activity = openNotes();

        View text = card(activity, 0);
        assertEquals("Ramen", text(text, R.id.note_title));
        // The tag line shows the city when one is given.
        assertEquals("Sapporo", text(text, R.id.note_tag_text));
        assertEquals("Miso ramen", text(text, R.id.note_content_text));
        assertEquals(View.GONE, text.findViewById(R.id.note_content_img).getVisibility());

        View image = card(activity, 1);
        // With an empty city the tag falls back to the country name for the code, Japan for JP.
        assertEquals("Japan", text(image, R.id.note_tag_text));
        assertEquals(View.VISIBLE, image.findViewById(R.id.note_content_img).getVisibility());
        // An image note shows the image and hides the text view, the reverse of a text note.
        assertEquals(View.GONE, image.findViewById(R.id.note_content_text).getVisibility());
    }

    @Test
    public void openingANoteShowsTextOpensLinkOrOpensFileByType() {
        long planId = TestTrip.create(0, "JP");
        TestTrip.note(planId, "Ramen", "Sapporo", "JP", "Miso ramen", null, ContentType.TEXT_INPUT.ordinal());
        TestTrip.note(planId, "Site", "", "JP", "https://example.com/a", null, ContentType.SHARED_URL.ordinal());
        TestTrip.note(planId, "Ticket", "", "JP", "ticket.pdf", null, ContentType.ATTACH_PDF.ordinal());
        PlanningActivity activity = openNotes();

        card(activity, 0).performClick();
        ShadowLooper.idleMainLooper();
        // A text note opens a dialog fragment tagged "textnoteview" instead of starting an
        // activity.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("textnoteview");
        assertEquals("Miso ramen", text(dialog.getView(), R.id.note_content_txt));
        // In the dialog the tag joins the city and the country name with a comma.
        assertEquals("Sapporo, Japan", text(dialog.getView(), R.id.note_tag_text));

        card(activity, 1).performClick();
        // A shared-link note starts an ACTION_VIEW intent on its stored URL.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        card(activity, 2).performClick();
        view = shadowOf(activity).getNextStartedActivity();
        // A PDF note opens its file with the PDF MIME type; the URI's last segment is the stored
        // file name.
        assertEquals("application/pdf", view.getType());
        assertEquals("ticket.pdf", view.getData().getLastPathSegment());
    }

    /**
     * Depth-first search for the first ListView in the view tree; null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Taps an item of the card's popup menu (the newest window). */
    private static void chooseFromCardMenu(View card, int position) {
        // The overflow button opens the popup in its own window, which exists only after the
        // looper has been idled.
        card.findViewById(R.id.note_overflow).performClick();
        ShadowLooper.idleMainLooper();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is taken as the newest one, the popup just opened.
        ListView items = findList(windows.get(windows.size() - 1));
        // The row is taken from the list's child views, so the position counts the rows on screen.
        items.performItemClick(items.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardMenuModifiesOrDeletesTheNoteWithItsFile() throws Exception {
        long planId = TestTrip.create(0, "JP");
        Reminder note = TestTrip.note(planId, "Castle", "", "JP", "castle.jpg", null, ContentType.ATTACH_IMG.ordinal());
        long noteId = note.getCreatedAt();
        // The image lies in the plan's folder under the storage directory, which TestTrip.create
        // makes; deleting the note must remove it.
        File photo = new File(AppConfig.getInstance().getStorageDir() + "/" + planId + "/", "castle.jpg");
        photo.createNewFile();
        PlanningActivity activity = openNotes();

        chooseFromCardMenu(card(activity, 0), 0); // modify
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the note's id in the "noteid" extra; -1 would mean the extra is
        // missing.
        assertEquals(noteId, edit.getLongExtra("noteid", -1));

        // Menu position 1 deletes, but only after a confirmation dialog.
        chooseFromCardMenu(card(activity, 0), 1); // delete
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming removes the Reminder row, its image file and the card.
        assertNull(Realm.getDefaultInstance().where(Reminder.class).equalTo("id", noteId).findFirst());
        assertFalse(photo.exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void menuSwitchesBetweenNotesAndChecklist() {
        TestTrip.create(0, "JP");
        PlanningActivity activity = openNotes();

        // Each menu item puts up a fragment tagged with its tab's name.
        shadowOf(activity).clickMenuItem(R.id.checklist);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("checklist"));

        shadowOf(activity).clickMenuItem(R.id.note);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("note"));
    }
}
