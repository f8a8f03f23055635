/*
 * Exercises the checklist fragment of PlanningActivity through its views: each test creates a
 * trip, stores checklist as the current fragment in preferences, opens the activity and idles the
 * main looper. Items are added by typing into the input and sending the IME done action or
 * pressing the FAB, then read back from the RecyclerView after forcing a layout. Tags are read
 * from Realm, where the queries treat checklist items as UserProfile rows whose email field holds
 * the item text. Tag chips, the tag edit button and the premium purchase path are driven the same
 * way, with BillingClient test purchases granting premium.
 */
package app.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.model.UserProfile;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import billing.BillingManager;
import io.realm.Realm;
import note.TestTrip;

/** The checklist: adding, checking (checked items go down), deleting, editing, tags and the tag filter. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {
    /**
     * Set by openChecklist; every helper below needs it to have run first.
     */
    private PlanningActivity activity;
    private long planId;

    private void openChecklist() {
        planId = TestTrip.create(0, "JP");
        PlanUtils.getPrefsEditor(RuntimeEnvironment.getApplication()).putString("current_fragment", "checklist").commit();
        activity = Robolectric.buildActivity(PlanningActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void addWithDone(String text) {
        EditText input = activity.findViewById(R.id.new_item_text_view);
        input.setText(text);
        // Sending IME_ACTION_DONE is the keyboard path for adding an item.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.checklist_recycler);
        // Forces a fresh measure and layout at 1000 by 4000 px on every call, so view holders are
        // bound for the rows; findViewHolderForAdapterPosition gives null for a position without a
        // laid-out holder.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        // Calls list() again for each row, so the texts follow the adapter's current order.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            texts.add(((CheckBox) row(i).findViewById(R.id.checkbox_checklist)).getText().toString());
        }
        return texts;
    }

    private String tagOf(String text) {
        // findFirst gives null for text that matches no item, so getTag would then throw.
        return Realm.getDefaultInstance().where(UserProfile.class).equalTo("planId", planId).equalTo("email", text).findFirst().getTag();
    }

    /**
     * The counter reads checked/total, e.g. 1/2 after one of two items is checked.
     */
    private String count() {
        return ((TextView) activity.findViewById(R.id.check_count)).getText().toString();
    }

    @Test
    public void itemsAddedOnAllWithDoneOrFabGetTheDefaultTag() {
        openChecklist();
        addWithDone("Adapter");
        ((EditText) activity.findViewById(R.id.new_item_text_view)).setText("Charger");
        // The FAB adds whatever the input holds, just like the done action.
        activity.findViewById(R.id.fab).performClick();

        assertEquals(List.of("Adapter", "Charger"), shown());
        // Items added while the All chip is selected get #A.
        assertEquals("#A", tagOf("Adapter"));
        assertEquals("#A", tagOf("Charger"));
        assertEquals("0/2", count());
    }

    @Test
    public void checkedItemsMoveDownAndUncheckedComeBack() {
        openChecklist();
        addWithDone("Adapter");
        addWithDone("Charger");

        // Checking the first item moves it below the unchecked one; unchecking it moves it back
        // up.
        row(0).findViewById(R.id.checkbox_checklist).performClick();
        assertEquals(List.of("Charger", "Adapter"), shown());
        assertEquals("1/2", count());

        row(1).findViewById(R.id.checkbox_checklist).performClick();
        assertEquals(List.of("Adapter", "Charger"), shown());
        assertEquals("0/2", count());
    }

    @Test
    public void deleteRemovesAnItemAndEditPutsItsTextBackInTheInput() {
        openChecklist();
        addWithDone("Adapter");
        addWithDone("Charger");

        // Deleting Adapter leaves Charger at position 0.
        row(0).findViewById(R.id.checklist_delete).performClick();
        assertEquals(List.of("Charger"), shown());
        // Edit takes the item out of the list and out of Realm and puts its text into the input,
        // so nothing is stored for the trip afterwards.
        row(0).findViewById(R.id.checklist_edit).performClick();
        assertEquals(List.of(), shown());
        assertEquals("Charger", ((EditText) activity.findViewById(R.id.new_item_text_view)).getText().toString());
        assertEquals(0, Realm.getDefaultInstance().where(UserProfile.class).equalTo("planId", planId).count());
    }

    @Test
    public void tagChipsFilterAddToAndDeleteTheirOwnItems() {
        openChecklist();
        addWithDone("Adapter");
        ViewGroup chips = activity.findViewById(R.id.chip_cloud);
        // Chip 0 is All, followed by #A, #B and #C, so index 2 is #B.
        chips.getChildAt(2).performClick(); // #B
        addWithDone("Sunscreen");
        addWithDone("Hat");
        assertEquals("#B", tagOf("Sunscreen"));
        // While #B is selected only its two items are listed and counted.
        assertEquals(List.of("Hat", "Sunscreen"), shown());
        assertEquals("0/2", count());

        // The delete button removes the selected tag's items once the confirmation dialog's
        // positive button is pressed.
        activity.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        chips.getChildAt(0).performClick(); // All
        // Back on All only the #A item remains.
        assertEquals(List.of("Adapter"), shown());
    }

    @Test
    public void renamingATagNeedsPremium() throws Exception {
        openChecklist();
        ViewGroup chips = activity.findViewById(R.id.chip_cloud);
        chips.getChildAt(3).performClick(); // #C
        // Without premium, editing a tag opens the purchase screen instead.
        activity.findViewById(R.id.edit_button).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("PurchaseActivity"));

        // Registers a premium_ver1 purchase with the test billing client, then asks BillingManager
        // about premium before the next tap.
        BillingClient.addTestPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"premium_ver1\",\"purchaseToken\":\"t\"}", "sig"));
        BillingManager.getInstance().hasPremiumPurchase();
        activity.findViewById(R.id.edit_button).performClick();
        ShadowLooper.idleMainLooper();
        EditTagDialogFragment dialog = (EditTagDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edittag");
        EditText name = dialog.getView().findViewById(R.id.tag_edit_text);
        // The dialog opens with the chip's current name.
        assertEquals("#C", name.getText().toString());
        name.setText("Beach");
        dialog.getView().findViewById(R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Beach", ((TextView) chips.getChildAt(3)).getText().toString());
        // The new name is stored at the same index in the trip's custom tag list.
        assertEquals("Beach", TripShareUtils.findTrip(Realm.getDefaultInstance(), planId).getCustomTagList().get(3));

        Realm realm = Realm.getDefaultInstance(); // a stored list shorter than the tabs
        realm.beginTransaction();
        io.realm.RealmList<String> stored = TripShareUtils.findTrip(realm, planId).getCustomTagList();
        // Cuts the stored list down to its first two entries, All and #A, while four chips are
        // still shown.
        stored.subList(2, stored.size()).clear();
        realm.commitTransaction();
        activity.findViewById(R.id.edit_button).performClick();
        ShadowLooper.idleMainLooper();
        dialog = (EditTagDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edittag");
        ((EditText) dialog.getView().findViewById(R.id.tag_edit_text)).setText("Museum");
        dialog.getView().findViewById(R.id.done_button).performClick();
        // Renaming the fourth chip fills the missing entries: #B comes back at index 2 and Museum
        // lands at index 3.
        assertEquals(List.of("All", "#A", "#B", "Museum"), TripShareUtils.findTrip(realm, planId).getCustomTagList());
        // Clears the test purchase so premium does not carry over to other tests.
        BillingClient.clearTestPurchases();
    }
}
