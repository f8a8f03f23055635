/*
 * Shows one daily plan's items in a RecyclerView and keeps them in an in-memory list, which the
 * rows and dialogs edit directly. The constructor loads the TrackedItem records whose dailyPlanid
 * matches, ordered by their stored "order". Typing, the edit dialog, delete, drag-reorder and
 * sorting change only that list. saveItems must be called to write the list back, replacing the
 * stored records. Adding, editing and deleting report to changeListener with 0.
 */
package com.wellatra.mytravelnote.ui.planning.dailyplan;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.TrackedItem;
import app.ui.ResultCallback;
import app.util.PlanUtils;

import com.google.android.gms.maps.model.LatLng;
import com.wellatra.mytravelnote.R;

import io.realm.Realm;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DailyPlanAdapter extends RecyclerView.Adapter<DailyPlanAdapter.PlanViewHolder> {
    /**
     * Used only to start a drag when a row's handle is pressed.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Working copy of the plan, in display order; row positions index into it.
     */
    private List<PlanItem> items;
    private long dailyPlanId;
    private Realm realm;
    private SimpleDateFormat timeFormat;
    private ResultCallback<Integer> changeListener;
    private String country;

    public DailyPlanAdapter(ItemTouchHelper touchHelper, Realm realm, long dailyPlanId, String country, ResultCallback<Integer> changeListener) {
        this.touchHelper = touchHelper;
        this.dailyPlanId = dailyPlanId;
        this.realm = realm;
        this.country = country;
        this.items = new ArrayList<>();
        // Records are stored with a contiguous "order" by saveItems, so sorting on it restores the
        // list order from the last save.
        List<TrackedItem> resultItems = this.realm.where(TrackedItem.class)
                .equalTo("dailyPlanid", dailyPlanId)
                .findAll()
                .sort("order", Sort.ASCENDING);
        for (TrackedItem item : resultItems) {
            LatLng latLng = null;
            // A location exists only when both coordinates were stored; saveItems writes both as
            // null when there is none.
            if (item.getLatitude() != null && item.getLongitude() != null)
                latLng = new LatLng(item.getLatitude(), item.getLongitude());
            // The record's priority field holds the item's time in minutes, mirroring saveItems,
            // which writes timeMinutes back through setPriorityValue.
            this.items.add(new PlanItem(item.getTitle(), item.getSubtitle(), item.getPriority(), latLng));
        }
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.changeListener = changeListener;
    }

    private void logSave(String label) {
        PlanUtils.sendEventWithLabel("PlanItem", "save", label);
    }

    /**
     * Appends to the end, so the new row is at index size - 1.
     */
    public void addItem(String title, String subtitle, int timeMinutes, LatLng latLng) {
        items.add(new PlanItem(title, subtitle, timeMinutes, latLng));
        notifyItemInserted(items.size() - 1);
        changeListener.onResult(0);
    }

    public List<PlanItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shifts the item one step at a time so the items in between keep their relative order; for
     * example, moving 1 to 3 swaps (1,2) then (2,3), and the old items 2 and 3 each move up one.
     */
    public void moveItem(int fromPos, int toPos) {
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(items, i, i+1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(items, i, i-1);
            }
        }
        notifyItemMoved(fromPos, toPos);
    }

    @Override
    public void onBindViewHolder(final PlanViewHolder holder, final int position) {
        // Rows are recycled, so every listener below is rebuilt for the item now bound to this
        // holder.
        final Context context = holder.itemView.getContext();
        holder.item = items.get(position);

        holder.contentText.setText(holder.item.content);

        // Drops the watcher from the row's previous binding; otherwise watchers would pile up on
        // the recycled EditText.
        holder.contentText.removeTextChangedListener(holder.contentWatcher);
        holder.contentText.addTextChangedListener(holder.contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the item's content in step with typing, so saveItems sees edits without a
                // separate step.
                holder.item.content = s.toString();
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the adapter is hosted by AddDailyPlanActivity; any other context fails
                // the cast.
                FragmentManager fm = ((AddDailyPlanActivity) context).getSupportFragmentManager();
                DayPlanEditDialog dialog = DayPlanEditDialog.newInstance(
                        holder.item.content,
                        holder.item.detail,
                        holder.item.timeMinutes,
                        holder.item.location,
                        country,
                        items
                );

                dialog.setCallback(new ResultCallback<PlanItem>() {
                    @Override
                    public void onResult(PlanItem item) {
                        try {
                            // Replaces the edited item wherever it is now, after any delete or drag.
                            items.set(items.indexOf(holder.item), item);
                        } catch (IndexOutOfBoundsException ex) {
                            PlanUtils.logException("", ex);
                        }
                        // A full refresh is used because the item object was swapped, which could
                        // also change its time and place tips.
                        notifyDataSetChanged();
                        changeListener.onResult(0);
                    }
                });
                dialog.show(fm, "dayplan_itemedit");
            }
        });

        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    // Starts the drag as soon as the handle is pressed, without waiting for a long
                    // press.
                    touchHelper.startDrag(holder);
                }
                // Not consuming the event lets the handle's normal touch handling continue.
                return false;
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the item's current index instead of using the bound position, which can
                // be stale after drags or other deletes.
                notifyItemRemoved(items.indexOf(holder.item));
                items.remove(holder.item);
                changeListener.onResult(0);
            }
        });

        String timeTip = "";
        // A time of 0 or less means no time, and the tip stays empty.
        if (holder.item.timeMinutes > 0) {
            int min = holder.item.timeMinutes;
            // Splits minutes into hours and minutes; for example 570 becomes 9 and 30 and shows as
            // "09:30".
            timeTip = timeFormat.format(new Date(0, 0, 0, min / 60, min % 60));
        }
        holder.timeTip.setText(timeTip);

        holder.placeTip.setColorFilter(context.getResources().getColor(R.color.pink_500), PorterDuff.Mode.SRC_IN);
        // The pin icon only shows when the item has a location.
        holder.placeTip.setVisibility(holder.item.location == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_dayplan_item, parent, false);
        return new PlanViewHolder(v);
    }

    // Persists the items to database. Discards the stored items of this daily plan and rewrites them; empty items are skipped.
    public void saveItems() {
        // The delete and the rewrite share one transaction, so the plan's stored items are
        // replaced together.
        realm.beginTransaction();
        realm.where(TrackedItem.class).equalTo("dailyPlanid", dailyPlanId).findAll().deleteAllFromRealm();
        int i = 0;
        for (PlanItem item : items) {
            // Skipped items take no order number, so orders stay contiguous; for items "A", "",
            // "B", A gets 0 and B gets 1.
            if (item.content.equals(""))
                continue;
            TrackedItem dbItem = realm.createObject(TrackedItem.class);
            dbItem.setDailyPlanIdValue(dailyPlanId);
            dbItem.setTitleValue(item.content);
            dbItem.setSubtitleValue(item.detail);
            dbItem.setPriorityValue(item.timeMinutes);
            dbItem.setOrderValue(i++);
            dbItem.setLatitudeValue(item.location == null ? null : item.location.latitude);
            dbItem.setLongitudeValue(item.location == null ? null : item.location.longitude);
            logSave("content");
            // i has already been incremented, so the first saved item logs "order 1" although it
            // is stored with order 0.
            logSave("order " + i);
            if (!TextUtils.isEmpty(item.detail))
                logSave("detail");
            if (item.timeMinutes != 0)
                logSave("time");
            if (item.location != null)
                logSave("map");
        }
        realm.commitTransaction();
    }

    /**
     * Sorts the items by their time, in chronological order.
     */
    public void sortItems() {
        // Uses PlanItem.compareTo, so items without a time (0) come first.
        Collections.sort(items);
        notifyDataSetChanged();
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields are looked up once per inflated row and reused on every bind.
         */
        final ImageButton dragHandle;
        final EditText contentText;
        final ImageButton deleteButton;
        final Button editButton;
        final TextView timeTip;
        final ImageView placeTip;
        final View itemView;
        /**
         * The list item this row currently shows; listeners read it when they fire, not when they
         * were set up.
         */
        PlanItem item;
        /**
         * Kept so the next bind can remove it.
         */
        TextWatcher contentWatcher;

        PlanViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.dragHandle = (ImageButton) itemView.findViewById(R.id.dragimage);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.item_delete);
            this.contentText = (EditText) itemView.findViewById(R.id.plan_text_view);
            this.editButton = (Button) itemView.findViewById(R.id.edit_more);
            this.timeTip = (TextView) itemView.findViewById(R.id.plan_time_tip);
            this.placeTip = (ImageView) itemView.findViewById(R.id.plan_place_tip);
        }
    }

    /**
     * One plan entry: content is the title, detail the subtitle, timeMinutes minutes after
     * midnight, and location optional (null when none).
     */
    public static class PlanItem implements Comparable<PlanItem> {
        public String content;
        public String detail;
        public int timeMinutes;
        public LatLng location;

        PlanItem(String content, String detail, int timeMinutes, LatLng location) {
            this.content = content;
            this.detail = detail;
            this.timeMinutes = timeMinutes;
            this.location = location;
        }

        @Override
        public int compareTo(PlanItem item) {
            // Orders by time ascending; for example times 540, 0 and 480 sort as 0, 480, 540.
            return this.timeMinutes - item.timeMinutes;
        }
    }
}
