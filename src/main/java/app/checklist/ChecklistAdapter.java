/*
 * Shows one plan's checklist rows from Realm in a RecyclerView, kept in a SortedList so that adds,
 * removals and done changes reposition rows and notify the adapter. Writes go through the shared
 * Realm inside begin/commit transactions. Adds, deletes, edits and check changes report to the
 * ResultCallback: null after plain changes, or the row's text when it is taken out for editing.
 * Tag filtering and bulk deletion rebuild or empty the sorted list from fresh queries. View
 * holders forward checkbox changes back to the adapter through their abstract onCheckChanged hook.
 */
package app.checklist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import app.model.UserProfile;
import app.ui.ResultCallback;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import com.wellatra.mytravelnote.R;

import io.realm.Realm;
import io.realm.RealmResults;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder> {

    /**
     * Only rows whose planId equals this value are loaded, filtered and bulk-deleted, and new rows
     * are stamped with it.
     */
    private long planId;
    /**
     * Realm used for every query and transaction here; it is supplied by the caller and never
     * closed here, and the rows in the list stay live objects of it.
     */
    private Realm realm;
    private ResultCallback<String> callback;
    private SortedList<UserProfile> items;

    public ChecklistAdapter(long planId, final Realm realm, ResultCallback<String> callback) {
        this.realm = realm;
        this.planId = planId;
        this.callback = callback;
        // The SortedListAdapterCallback forwards inserts, removals and moves to this adapter, so
        // changes to items reach the RecyclerView without explicit notify calls here.
        items = new SortedList<>(UserProfile.class, new SortedListAdapterCallback<UserProfile>(this) {
            @Override
            public int compare(UserProfile o1, UserProfile o2) {

                // Rows not done sort before done ones, then by email, then by creation time.
                // Checking an item therefore moves it down the list.
                if (o1.isDone() != o2.isDone()) {
                    return o1.isDone() ? 1 : -1;
                }
                int r = o1.getEmail().compareTo(o2.getEmail());
                if (r != 0) {
                    return r;
                }
                // Example: two undone rows with the same email and creation values 5 and 9 give
                // -1, so the older one comes first; equal values give 0.
                if (o1.getCreatedAt() < o2.getCreatedAt()) {
                    return -1;
                }
                return o1.getCreatedAt() > o2.getCreatedAt() ? 1 : 0;
            }

            @Override
            public boolean areContentsTheSame(UserProfile oldItem, UserProfile newItem) {
                // Content equality rests on the email alone.
                return oldItem.getEmail().equals(newItem.getEmail());
            }

            @Override
            public boolean areItemsTheSame(UserProfile item1, UserProfile item2) {
                // Identity rests on getCreatedAt; deleteItem uses the same value as the id key
                // when it looks up the stored row.
                return item1.getCreatedAt() == item2.getCreatedAt();
            }
        });

        // The initial contents are every row of the plan, whatever its tag; the comparator decides
        // where each one goes.
        items.addAll(realm.where(UserProfile.class).equalTo("planId", planId).findAll());
    }

    /**
     * Removes the row from the sorted list before deleting it from Realm, because the list's
     * comparator reads the object's fields and a deleted Realm object can no longer be read. Both
     * steps run in one transaction.
     */
    private void deleteItem(UserProfile item) {
        realm.beginTransaction();
        items.remove(item);
        realm.where(UserProfile.class).equalTo("id", item.getCreatedAt()).findFirst().deleteFromRealm();
        realm.commitTransaction();

    }


    public void addItem(String email, String displayname) {
        realm.beginTransaction();
        // The next primary key is computed inside the same write transaction as the createObject
        // call that uses it.
        long newId = TripShareUtils.nextId(realm, UserProfile.class, "id");
        UserProfile item = realm.createObject(UserProfile.class, newId);
        item.setPlanIdValue(planId);
        item.setEmailValue(email);
        item.setTagValue(displayname);
        item.setDoneValue(false);
        // The row joins the sorted list while the transaction is still open; as an undone row it
        // lands among the other undone rows, ordered by email.
        items.add(item);
        realm.commitTransaction();
        // A null result means no text comes back for editing.
        this.callback.onResult(null);
    }

    /**
     * Rebuilds the list from a new query instead of hiding rows. A null tag means every row of the
     * plan; otherwise only rows whose tag field equals the given string exactly are shown.
     */
    public void filterByTag(String tag) {
        items.clear();
        if (tag == null) {
            RealmResults<UserProfile> r = realm.where(UserProfile.class).equalTo("planId", planId).findAll();
            items.addAll(r);
        } else {
            RealmResults<UserProfile> r = realm.where(UserProfile.class).equalTo("planId", planId).equalTo("tag", tag).findAll();
            items.addAll(r);
        }
    }

    /**
     * Deletes rows permanently within one transaction. The list is emptied first, so it holds no
     * objects that are about to be removed from Realm. A null tag deletes the whole plan's
     * checklist. The callback is not called, so the caller refreshes its counts itself.
     */
    public void deleteByTag(String tag) {
        realm.beginTransaction();
        items.clear();
        if (tag == null) {
            realm.where(UserProfile.class).equalTo("planId", planId).findAll().deleteAllFromRealm();
        } else {
            realm.where(UserProfile.class).equalTo("planId", planId).equalTo("tag", tag).findAll().deleteAllFromRealm();
        }
        realm.commitTransaction();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChecklistAdapter.ChecklistViewHolder holder, int position) {

        // The listeners capture this row object rather than the position, because the sorted list
        // can move rows.
        final UserProfile item = items.get(position);
        holder.bind(item);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isValid is false once the object has been deleted from Realm, for example by a
                // bulk delete or an earlier click, and then the click does nothing.
                if (item.isValid()) {
                    UiUtils.showRemovedToast(v.getContext(), item.getEmail());
                    deleteItem(item);
                    callback.onResult(null);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (item.isValid()) {

                    // The text is read before deleteItem, because the object can't be read after
                    // deletion; the callback receives it so it can be edited and added again.
                    String itemText = item.getEmail();
                    deleteItem(item);
                    callback.onResult(itemText);
                }
            }
        });
    }

    @Override
    public ChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_checklist_item, parent, false);
        // Each holder is an anonymous subclass whose onCheckChanged writes through the adapter's
        // Realm and list; inside it, item is the holder's own bound field.
        return new ChecklistViewHolder(view) {
            @Override
            void onCheckChanged(boolean isChecked) {
                // NO_POSITION means the holder is not tied to a current adapter position, for
                // example while it is being removed, so the change is dropped.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                realm.beginTransaction();
                item.setDoneValue(isChecked);
                realm.commitTransaction();
                // The done state is a sort key, so the row must be repositioned after the change.
                items.recalculatePositionOfItemAt(position);
                callback.onResult(null);
            }
        };
    }

    /**
     * Binds one row's checkbox with its text, done state and tag color, and exposes the delete and
     * edit buttons for the adapter to wire up on each bind.
     */
    public abstract static class ChecklistViewHolder extends RecyclerView.ViewHolder {
        final View itemView;
        final CheckBox checkBox;
        final ImageButton deleteButton;
        final ImageButton editButton;
        /**
         * Row currently shown; it is null until the first bind, which the checkbox listener relies
         * on.
         */
        UserProfile item;

        public ChecklistViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_checklist);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // bind sets item before calling setChecked, so the programmatic check during
                    // binding matches isDone and returns here instead of writing to Realm.
                    if (item == null || isChecked == item.isDone()) {
                        return;
                    }
                    onCheckChanged(isChecked);
                }
            });

            deleteButton = (ImageButton) itemView.findViewById(R.id.checklist_delete);
            editButton = (ImageButton) itemView.findViewById(R.id.checklist_edit);


        }

        abstract void onCheckChanged(boolean isChecked);

        public void bind(UserProfile item) {
            this.item = item;
            String tabName = item.getTag();

            // The tag is compared with the default names in ChecklistFragment.tabs. Indices 1 to 4
            // get their own colors, and any other or missing tag gets the fallback color. A
            // failure is logged and leaves the previous color in place.
            try {
                if (tabName != null) {
                    if (tabName.equals(ChecklistFragment.tabs[1])) {
                        checkBox.setTextColor(Color.parseColor("#005cb2"));
                    } else if (tabName.equals(ChecklistFragment.tabs[2])) {
                        checkBox.setTextColor(Color.parseColor("#007c91"));
                    } else if (tabName.equals(ChecklistFragment.tabs[3])) {
                        checkBox.setTextColor(Color.parseColor("#b0003a"));
                    } else if (tabName.equals(ChecklistFragment.tabs[4])) {
                        checkBox.setTextColor(Color.parseColor("#c8b900"));
                    } else {
                        checkBox.setTextColor(Color.parseColor("#555555"));
                    }
                } else {
                    checkBox.setTextColor(Color.parseColor("#555555"));
                }
            } catch (Exception e) {
                PlanUtils.logException("checklist", e);
            }

            checkBox.setText(item.getEmail());

            checkBox.setChecked(item.isDone());
        }
    }
}
