/*
 * Binds one day plan per card in a RecyclerView, with a header row at adapter position 0, so each
 * plan index is the adapter position minus one. The constructor loads a trip's DateRecord rows
 * from Realm sorted by day. bindPlanItem queries each day's TrackedItem rows, linked through
 * dailyPlanid equal to the day's createdAt, and builds a timeline of them inside the card. Card
 * buttons open popups for Google Maps navigation, expense entry and an overflow menu handled by
 * OverflowListener and its helpers, which reach the same Realm through getRealm. Writes such as a
 * paste import or a drag swap run in transactions on that Realm and are followed by a notify call.
 */
package app.dayplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.vipul.hp_hp.timelineview.TimelineView;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.dailyplan.AddDailyPlanActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import app.data.AppConfig;
import app.data.Country;
import app.event.AddExpenseEvent;
import app.event.ExportEvent;
import app.event.ShowMapEvent;
import app.format2.MapMarkers;
import app.format2.MarkerData;
import app.model.DateRecord;
import app.model.TrackedItem;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import org.greenrobot.eventbus.EventBus;

import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DayPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: 0 for the header at adapter position 0, and 1 for every day card.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;
    /**
     * Menu group ids. The click listeners pick their action from the group, and they find the
     * target item by its item id, which is the item's order.
     */
    private static int groupRouteAll = 1;
    private static int groupRoutePlan = 2;
    private static int groupExpensePlan = 3;
    private static int groupAddExpense = -1;
    /**
     * Realm supplied by the caller. All queries and transactions here and in the menu handlers use
     * it, so it must stay open while the adapter is in use.
     */
    private Realm realm;
    /**
     * Days of the trip sorted by their day field. Index i is shown at adapter position i + 1.
     */
    private RealmResults<DateRecord> plans;
    /**
     * When true, only today's card is expanded on bind. The flag is read on each bind and never by
     * itself triggers one.
     */
    private boolean editMode = false;
    /**
     * Plan index of today's day, not its adapter position, or -1 if the trip has no day dated
     * today. It is set once in the constructor.
     */
    private int todayPosition;
    private Date today = new Date();
    /**
     * dateFormat is created on the first bind because it needs a Context. timeFormat renders item
     * times as HH:mm.
     */
    private SimpleDateFormat dateFormat, timeFormat;
    private ItemTouchHelper itemTouchHelper;

    public DayPlanAdapter(long planId, Realm realm, ItemTouchHelper itemTouchHelper) {
        this.realm = realm;
        // findAll().sort returns a live Realm result, so later writes to these rows appear on the
        // next bind without a new query.
        this.plans = this.realm.where(DateRecord.class).equalTo("planId", planId).findAll().sort("day");
        timeFormat = new SimpleDateFormat("HH:mm");
        todayPosition = findTodayPosition();
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Builds the navigation popup for one day. Each item with both coordinates adds a "Go to"
     * entry whose id and order are the item's order, and appends "/lat,lng" to a path. For
     * example, items at (1,2) and (3,4) give "/1,2/3,4", which is later opened as a Maps
     * directions URL. The "view all route" entry is removed when fewer than two items have
     * coordinates, so it appears only when there are at least two points.
     */
    private PopupMenu createRouteMenu(final Context context, View v, final RealmResults<TrackedItem> items) {

        PopupMenu menu = new PopupMenu(context, v, Gravity.TOP);
        menu.getMenu().add(groupAddExpense, -1, 0, context.getString(R.string.get_directions_with_google_maps));
        menu.getMenu().add(groupRouteAll, -1, 0, context.getString(R.string.view_all_route));
        final String coords;
        String temp = "";
        int locatedCount = 0;
        for (TrackedItem item : items) {
            if (item.getLatitude() != null && item.getLongitude() != null) {
                temp += "/" + item.getLatitude() + "," + item.getLongitude();
                menu.getMenu().add(groupRoutePlan, item.getOrder(), item.getOrder(), "Go to \"" + item.getTitle() + "\"");
                locatedCount++;
            }
        }
        if (locatedCount < 2) {
            menu.getMenu().removeGroup(groupRouteAll);
        }
        coords = temp;

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    if (item.getGroupId() == groupRouteAll) {
                        // coords was fixed when the menu was built, so edits made to the items
                        // after that do not change this route.
                        Uri mapUri = Uri.parse("https://www.google.com/maps/dir" + coords);
                        Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
                        // setPackage limits the intent to the Maps app. If that app is missing,
                        // startActivity throws and the catch shows the "not found" toast.
                        intent.setPackage("com.google.android.apps.maps");
                        context.startActivity(intent);
                    }
                    // Every item whose order equals the chosen id gets an intent, so items that
                    // share an order would each start navigation.
                    if (item.getGroupId() == groupRoutePlan) {
                        for (TrackedItem dest : items) {
                            if (dest.getOrder() == item.getItemId()) {
                                Uri mapUri = Uri.parse("google.navigation:q=" + dest.getLatitude() + "," + dest.getLongitude());
                                Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
                                intent.setPackage("com.google.android.apps.maps");
                                context.startActivity(intent);
                            }
                        }

                    }

                } catch (Exception e) {
                    UiUtils.showToast(context, context.getString(R.string.google_maps_not_found), false);
                }
                // Returning false reports the click as not consumed; any intent has already been
                // started by this point.
                return false;
            }
        });
        return menu;

    }

    /**
     * Parses shared plan text into new TrackedItem rows for one day, inside a single transaction.
     * Only lines containing the plan separator create an item. Field 1 is the title and fields 2
     * to 4 are parsed below. Orders continue after startId: with startId 3, three valid lines get
     * orders 4, 5 and 6.
     */
    private void importPlans(String share, int startId, long dailyplanid) {
        if (share != null) {
            List<String> lines = TripShareUtils.splitLines(share);
            realm.beginTransaction();
            for (String line : lines) {
                if (TripShareUtils.hasPlanSeparator(line)) {
                    String[] values = TripShareUtils.splitPlanFields(line);
                    TrackedItem item = realm.createObject(TrackedItem.class);
                    item.setDailyPlanIdValue(dailyplanid);
                    item.setTitleValue(values[1]);
                    for (int i = 2; i < 5; i++) {
                        try {
                            // Each field is tried first as a map URL coordinate, then as a time. A
                            // result of -1 from parseTimeMinutes means the field is not a time,
                            // and the field becomes the subtitle. A later field of the same kind
                            // overwrites an earlier one.
                            LatLng coordinate = MapMarkers.parseUrlLatLng(values[i]);
                            if (coordinate == null) {
                                int time = TripShareUtils.parseTimeMinutes(values[i]);
                                if (time == -1)
                                    item.setSubtitleValue(values[i]);
                                else
                                    item.setPriorityValue(time);
                            } else {
                                item.setLatitudeValue(coordinate.latitude);
                                item.setLongitudeValue(coordinate.longitude);
                            }
                        } catch (Exception e) {
                            // Any exception, for example a line with fewer than five fields, ends
                            // field parsing for this line. The item already created keeps its
                            // title and still gets an order below.
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Pre-increment, so the first imported item gets startId + 1.
                    item.setOrderValue(++startId);
                }
            }
            realm.commitTransaction();
            // Rebinds every card so the imported items appear in the timeline.
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the day editor for the day whose createdAt is id. The cast needs an Activity context,
     * and the result comes back to that activity under request code 9003.
     */
    private void openAddPlan(Context context, long id) {
        Intent intent = new Intent(context, AddDailyPlanActivity.class);
        intent.putExtra("id", id);
        ((Activity) context).startActivityForResult(intent, 9003);

    }

    private void logMenuEvent(String action) {
        PlanUtils.sendEventWithLabel("DayPlanItem", "menu", action);
    }

    /**
     * Header buttons only post events on the default EventBus; no export or map work happens in
     * this adapter.
     */
    private void bindHeaderClicks(HeaderHolder holder) {
        holder.pdfButton.setOnClickListener(v -> onExportPdfClick(v));
        holder.csvButton.setOnClickListener(v -> onExportCsvClick(v));
        holder.mapButton.setOnClickListener(v -> onShowMapClick(v));
    }

    /**
     * Binds one day card, where position is the plan index (already reduced by one for the
     * header). A day with a country code counts as planned and gets the timeline, flag and action
     * buttons. Other days show only the date and a prompt to make a plan.
     */
    private void bindPlanItem(final DayPlanHolder holder, int position) {
        holder.plan = plans.get(position);
        final Context context = holder.card.getContext();
        final String countryCode = holder.plan.getCode();
        final boolean isPlanned = !TextUtils.isEmpty(countryCode);
        if (dateFormat == null) {
            dateFormat = PlanUtils.getDateFormat(context, false);
        }
        // countryColors maps a code to a pair of card/text color and marker color. Codes absent
        // from it fall back to colorAccent for the card and branding for markers and text.
        final Pair<Integer, Integer> color = PlanningActivity.countryColors.get(holder.plan.getCode());
        final int cardColor = color == null ? context.getResources().getColor(R.color.colorAccent) : color.first;
        final int itemColor = color == null ? context.getResources().getColor(R.color.branding) : color.second;
        final int textColor = color == null ? context.getResources().getColor(R.color.branding) : color.first;

        holder.contentContainer.setVisibility(isPlanned ? View.VISIBLE : View.GONE);
        holder.tagContainer.setVisibility(isPlanned ? View.VISIBLE : View.GONE);
        holder.ordinalText.setTextColor(!isPlanned ? context.getResources().getColor(R.color.darkdarkgrey) : textColor);
        holder.dateText.setTextColor(context.getResources().getColor(R.color.darkdarkgrey));
        holder.card.setCardBackgroundColor(cardColor);
        // Outside edit mode every card is expanded. In edit mode only today's card is: with
        // editMode true and todayPosition 2, only plan 2 is expanded.
        holder.expanded = (todayPosition == position || !editMode);

        if (isPlanned) {
            // Items belong to a day when dailyPlanid equals the day's createdAt, and they are
            // sorted by their order field. This one live result feeds the timeline, both popups
            // and the overflow menu.
            final RealmResults<TrackedItem> items = realm.where(TrackedItem.class).equalTo("dailyPlanid", holder.plan.getCreatedAt()).findAll().sort("order", Sort.ASCENDING);
            final Country country = AppConfig.getInstance().getCountry(countryCode);
            holder.dateText.setText(dateFormat.format(holder.plan.getDate()));
            holder.flagImage.setImageBitmap(UiUtils.loadFlagBitmap(context, countryCode, country.flagName));

            String tag = "";
            if (!TextUtils.isEmpty(holder.plan.getName())) {
                tag = holder.plan.getName() + ", ";
            }
            // tag is "name, country" when the day has a name; otherwise it is just the country
            // name.
            tag += country.name;

            // The label prefix is "TODAY " for today's card and otherwise "D" plus the sequence,
            // e.g. "D3 ". A collapsed card also shows the tag here, because its tag row is hidden.
            String text = todayPosition == position ? "TODAY " : "D" + holder.plan.getSequence() + " ";

            if (!holder.expanded) {
                text += tag;
            }
            holder.ordinalText.setText(text);
            holder.moveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UiUtils.showToast(v.getContext(), v.getContext().getString(R.string.please_long_press_and_drag), false);

                }
            });
            // The listener receives the plan index and this day's items. Its handlers add one to
            // the index for day numbers and use the item count as the paste start order.
            holder.overflowButton.setOnClickListener(new OverflowListener(this, context, holder, items, country, position));
            holder.tagText.setText(tag);
            holder.tagText.setTextColor(context.getResources().getColor(R.color.darkdarkgrey));
            // Applies the expanded flag set above to the containers, the watermark and the label.
            updateExpandState(holder, position);


            holder.contentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAddPlan(context, holder.plan.getCreatedAt());
                }
            });
            holder.tagContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAddPlan(context, holder.plan.getCreatedAt());
                }
            });
            holder.titleContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A day with no items has nothing to collapse, so the title opens the editor
                    // instead.
                    if (items.isEmpty()) {
                        openAddPlan(context, holder.plan.getCreatedAt());
                    } else {
                        // The adapter position is read at click time rather than taken from the
                        // bound position, and one is subtracted for the header.
                        int position = holder.getAdapterPosition() - 1;// position 0 is the header
                        holder.expanded = !holder.expanded;
                        updateExpandState(holder, position);
                    }
                }
            });
            holder.mapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String label = MapMarkers.dayString(1, context, holder.plan);
                    MarkerData markerData = MapMarkers.loadDayPoints(realm, holder.plan, false);
                    context.startActivity(GoogleMapActivity.createIntent(context, null, label, holder.plan.getCode(), markerData, 1));

                }
            });
            holder.navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createRouteMenu(context, holder.navigateButton, items).show();
                }
            });
            holder.expenseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    createExpenseMenu(context, holder.expenseButton, holder.plan, items).show();
                }
            });

            // Timeline rows are rebuilt on every bind. The old rows are removed first so that a
            // recycled card does not keep another day's items.
            holder.card.setCardElevation(0);
            holder.contentContainer.removeAllViews();
            // One oval drawable in the day's marker color is shared by every marker on this card.
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.getPaint().setColor(itemColor);
            TimelineView lastMarker = null, firstMarker = null;
            boolean hasLatLng = false;
            for (int index = 0, count = items.size(); index < count; index++) {
                TrackedItem item = items.get(index);
                ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_timeline, holder.contentContainer, false);
                final TextView textView = itemView.findViewById(R.id.plan_text_view);
                textView.setText(item.getTitle());
                TextView detail = itemView.findViewById(R.id.detail_text_view);
                if (item.getSubtitle() == null || item.getSubtitle().equals("")) {
                    detail.setVisibility(View.GONE);
                } else {
                    detail.setVisibility(View.VISIBLE);
                    detail.setText(item.getSubtitle());
                }
                final TextView timeTextView = itemView.findViewById(R.id.time_text_view);

                String time = "";
                // A positive priority holds minutes since midnight: 570 gives hour 9 and minute
                // 30, formatted as "09:30". The Date's year, month and day only feed the HH:mm
                // format. An item without a time shows "start" if first, "end" if last, and
                // nothing in between.
                if (item.getPriority() > 0) {
                    time = timeFormat.format(new Date(0, 0, 0, item.getPriority() / 60, item.getPriority() % 60));
                } else {
                    if (index == 0) {
                        time = "start";
                    } else if (index == items.size() - 1) {
                        time = "end";
                    }
                }

                timeTextView.setText(time);
                TimelineView timelineView = itemView.findViewById(R.id.time_marker);
                timelineView.setStartLine(new ColorDrawable(cardColor));
                timelineView.setEndLine(new ColorDrawable(cardColor));
                timelineView.setMarker(shape);
                holder.contentContainer.addView(itemView);
                // With a single item, index 0 is also the last index, but the else-if leaves
                // lastMarker null. The block after the loop uses that null to detect a single
                // item.
                if (index == 0) {
                    firstMarker = timelineView;
                } else if (index == items.size() - 1)
                    lastMarker = timelineView;
                if (item.getLatitude() != null && item.getLongitude() != null) {
                    hasLatLng = true;
                }
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // A long press copies only this item as text, numbered with the day number
                        // position + 1.
                        String text = TripShareUtils.buildSinglePlanText(context, item, position + 1);
                        if (TripShareUtils.copyToClipboard(context, text))
                            UiUtils.showToast(context, context.getString(R.string.paste_to_SaveTrip_plans), true);
                        return true;
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddPlan(context, holder.plan.getCreatedAt());
                    }
                });
            }
            // line style of the first and last timeline markers
            try {
                // A single item gets line style 3; otherwise the first marker gets 1 and the last
                // gets 2. With no items, firstMarker stays null and the catch logs the
                // NullPointerException, leaving the card with no marker styling.
                if (lastMarker == null)
                    firstMarker.initLine(3);
                else {
                    firstMarker.initLine(1);
                    lastMarker.initLine(2);
                }
            } catch (NullPointerException npe) {
                PlanUtils.logException(null, npe);
            }

            // Map and navigate appear only when at least one item has both coordinates.
            holder.mapButton.setVisibility(hasLatLng ? View.VISIBLE : View.GONE);
            holder.navigateButton.setVisibility(hasLatLng ? View.VISIBLE : View.GONE);

        } else {

            // Unplanned day: the label pairs the day prefix with the long date format. The title
            // row is not clickable, and a tap anywhere on the card opens the editor to make a
            // plan.
            String date = todayPosition == position ? "TODAY" : "D" + holder.plan.getSequence();
            holder.titleContainer.setClickable(false);
            holder.ordinalText.setText(date + " : " + PlanUtils.getDateFormat(context, true).format(holder.plan.getDate()));
            holder.dateText.setText(context.getString(R.string.Make_Plan));
            holder.watermark.setVisibility(View.GONE);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddPlan(context, holder.plan.getCreatedAt());
                }
            });
        }
    }

    /**
     * Returns the index of the first plan whose date matches today's year, month and day as read
     * by the Date getters in the default time zone, or -1 if none matches.
     */
    private int findTodayPosition() {
        for (int i = 0; i < plans.size(); i++) {
            if (today.getYear() == plans.get(i).getDate().getYear()
                    && today.getMonth() == plans.get(i).getDate().getMonth()
                    && today.getDate() == plans.get(i).getDate().getDate()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves every item of day curId to day newId. It opens no transaction, so callers must already
     * be inside one.
     */
    private void reassignPlans(long curId, long newId) {
        for (TrackedItem plan : realm.where(TrackedItem.class).equalTo("dailyPlanid", curId).findAll()) {
            plan.setDailyPlanIdValue(newId);
        }

    }

    /**
     * Applies holder.expanded. A collapsed card hides the item and tag rows and the watermark, and
     * moves the tag text into the label, e.g. "D2 Beach, Japan". An expanded card keeps the
     * watermark invisible but still laid out.
     */
    private void updateExpandState(DayPlanHolder holder, int position) {
        PlanUtils.logDebugTagged("changeview " + position, holder.expanded + "");
        holder.contentContainer.setVisibility(holder.expanded ? View.VISIBLE : View.GONE);
        holder.tagContainer.setVisibility(holder.expanded ? View.VISIBLE : View.GONE);
        holder.watermark.setVisibility(holder.expanded ? View.INVISIBLE : View.GONE);
        String text = todayPosition == position ? "TODAY " : "D" + holder.plan.getSequence() + " ";
        if (!holder.expanded) {
            text += holder.tagText.getText();
        }
        holder.ordinalText.setText(text);
    }

    private static void onExportPdfClick(View view) {

        EventBus.getDefault().post(new ExportEvent());

    }

    private static void onExportCsvClick(View view) {
        EventBus.getDefault().post(new AddExpenseEvent());


    }

    private static void onShowMapClick(View view) {
        EventBus.getDefault().post(new ShowMapEvent(1));
    }

    /**
     * Copies only name, code and note; date, sequence and createdAt stay with each row.
     */
    private void copyPlanFields(DateRecord source, DateRecord target) {
        target.setNameValue(source.getName());
        target.setCodeValue(source.getCode());
        target.setNoteValue(source.getNote());
    }

    /**
     * Swaps the contents of two days after a drag. from and to are adapter positions, so the
     * header at 0 is refused and each index is position - 1. The rows keep their dates, while
     * name, code, note and the items linked by createdAt are exchanged. plan2's items are first
     * parked under -23846, so they do not merge with plan1's items when those move under plan2's
     * createdAt; they then move to plan1. Moving 1 to 2 swaps plans 0 and 1.
     */
    public void movePlan(int from, int to) {
        if (from < 1 || to < 1)
            return;
        // Unmanaged holder for plan2's fields. It is only a temporary copy and is never added to
        // Realm here.
        DateRecord swapTemp = new DateRecord();
        realm.beginTransaction();
        final DateRecord plan1 = plans.get(from - 1);
        final DateRecord plan2 = plans.get(to - 1);
        copyPlanFields(plan2, swapTemp);
        reassignPlans(plan2.getCreatedAt(), -23846);
        copyPlanFields(plan1, plan2);
        reassignPlans(plan1.getCreatedAt(), plan2.getCreatedAt());
        copyPlanFields(swapTemp, plan1);
        reassignPlans(-23846, plan1.getCreatedAt());

        realm.commitTransaction();
        // from and to are passed unchanged because they are already adapter positions.
        notifyItemMoved(from, to);
    }

    /**
     * Takes effect on the next bind, for example after update(); nothing is refreshed here.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    /**
     * Popup that opens the expense editor for the day, either blank or prefilled from one item
     * matched by its order.
     */
    private PopupMenu createExpenseMenu(final Context context, View v, final DateRecord plan, final RealmResults<TrackedItem> items) {

        PopupMenu menu = new PopupMenu(context, v, Gravity.TOP);
        // The first entry, with group and id -1, opens a blank expense on the day's date. Each
        // item adds an entry whose id and order are its order, matched on click.
        menu.getMenu().add(groupAddExpense, -1, 0, context.getString(R.string.add_to_expenses));
        for (TrackedItem item : items) {
            menu.getMenu().add(groupExpensePlan, item.getOrder(), item.getOrder(), "\"" + item.getTitle() + "\"");
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getGroupId() == groupAddExpense) {
                    Intent intent = new Intent(context, AddExpenseActivity.class);
                    intent.putExtra("date", plan.getDate().getTime());
                    context.startActivity(intent);
                }
                if (item.getGroupId() == groupExpensePlan) {
                    for (TrackedItem dest : items) {
                        if (dest.getOrder() == item.getItemId()) {
                            // The expense is prefilled on the day's date in epoch milliseconds,
                            // along with the item's time in minutes, title, subtitle and
                            // coordinates.
                            Intent intent = new Intent(context, AddExpenseActivity.class);
                            intent.putExtra("date", plan.getDate().getTime());

                            intent.putExtra("time", dest.getPriority());
                            intent.putExtra("content", dest.getTitle());
                            intent.putExtra("detail", dest.getSubtitle());
                            intent.putExtra("lat", dest.getLatitude());
                            intent.putExtra("lng", dest.getLongitude());
                            context.startActivity(intent);
                        }
                    }

                }

                return false;
            }
        });
        return menu;

    }

    @Override
    public int getItemCount() {
        return plans.size() + 1; //header
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM; // position 0 is the header
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayPlanHolder) {
            // Day cards get the plan index, which is one less than the adapter position.
            bindPlanItem((DayPlanHolder) holder, position - 1);
        } else if (holder instanceof HeaderHolder) {
            bindHeaderClicks((HeaderHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View headerRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_header, parent, false);
            return new HeaderHolder(headerRoot);
        }
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dayplan, parent, false);
        return new DayPlanHolder(root);
    }


    /**
     * Rebinds every row, which reapplies editMode and the expanded state.
     */
    public void update() {
        notifyDataSetChanged();
    }


    /**
     * Plan index of today, or -1. Add one to get its adapter position.
     */
    public int getTodayPosition() {
        return todayPosition;
    }

    /**
     * Package accessor that lets the menu handlers use this adapter's Realm for queries and
     * transactions.
     */
    static Realm getRealm(DayPlanAdapter adapter) {
        return adapter.realm;
    }

    void logMenu(String action) {
        logMenuEvent(action);
    }

    /**
     * Entry point for the overflow menu's paste action. startId is the day's current item count,
     * so new orders follow the existing ones.
     */
    void pastePlans(String share, int startId, long dailyplanid) {
        importPlans(share, startId, dailyplanid);
    }

    /**
     * Holds the three header buttons from view_list_header. Their clicks are attached on every
     * bind of position 0.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final View pdfButton;
        final View csvButton;
        final View mapButton;

        HeaderHolder(View itemView) {
            super(itemView);
            this.pdfButton = itemView.findViewById(R.id.headerpdf);
            this.csvButton = itemView.findViewById(R.id.headercsv);
            this.mapButton = itemView.findViewById(R.id.headermap);
        }
    }

    /**
     * Views of one day card. plan and expanded change on each bind and are read by the click
     * listeners and the overflow menu handlers.
     */
    static class DayPlanHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageButton overflowButton;
        final ImageButton mapButton;
        final ImageButton navigateButton;
        final ImageButton expenseButton;
        final ImageButton moveButton;
        final TextView ordinalText;
        final TextView dateText;
        final TextView tagText;
        final ImageView flagImage;
        final TextView watermark;
        final View tagContainer;
        final LinearLayout contentContainer;
        /**
         * Its margins are raised while the overflow menu is open and reset when the menu is
         * dismissed.
         */
        final RelativeLayout dailyContainer;
        final LinearLayout titleContainer;
        DateRecord plan;
        /**
         * Starts true, is then set by each bind, and is toggled by the title click.
         */
        boolean expanded;

        DayPlanHolder(View itemView) {
            super(itemView);

            // The root of view_dayplan is used directly as the card, so that layout's root must be
            // a CardView or this cast fails.
            this.card = (CardView) itemView;
            this.titleContainer = itemView.findViewById(R.id.title_container);
            this.dateText = itemView.findViewById(R.id.daily_date);
            this.ordinalText = itemView.findViewById(R.id.daily_ordinal);
            this.contentContainer = itemView.findViewById(R.id.daily_content_container);
            this.dailyContainer = itemView.findViewById(R.id.daily_container);
            this.tagContainer = itemView.findViewById(R.id.tag_container);
            this.tagText = itemView.findViewById(R.id.daily_tag_text);
            this.flagImage = itemView.findViewById(R.id.daily_flag_image);
            this.mapButton = itemView.findViewById(R.id.daily_map);
            this.overflowButton = itemView.findViewById(R.id.daily_overflow);
            this.navigateButton = itemView.findViewById(R.id.daily_navigate);
            this.expenseButton = itemView.findViewById(R.id.daily_expense);
            this.moveButton = itemView.findViewById(R.id.daily_move);
            this.watermark = itemView.findViewById(R.id.watermark);
            this.expanded = true;
        }
    }
}
