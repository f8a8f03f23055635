/*
 * Shows a trip's expenses in a RecyclerView as one header row, then a before-trip card, one card
 * per DateRecord of the plan, and an after-trip card. Each card binding queries Realm for that
 * period's WeightedRecord expenses. It then either inflates one row per expense or only sums them,
 * and shows the day total converted into the plan currency through the exchange-rate map. Expand
 * state lives on each view holder; a collapsed bind clears the rows, and updateExpandState
 * rebuilds them lazily when a card with expenses is opened again. Popup menus on cards and rows
 * open the add/edit expense screens, shift an expense by a day inside a Realm transaction, list
 * per-currency sums or share a captured card image, while header buttons post events on the
 * default EventBus.
 */
package app.trip.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.dailyplan.AddDailyPlanActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;

import app.data.Country;
import app.data.AppConfig;
import app.data.ExpenseCategory;
import app.data.PaymentMethod;
import app.data.Traveler;
import app.event.AddExpenseEvent;
import app.event.ExportEvent;
import app.event.ShowMapEvent;
import app.model.DateRecord;
import app.model.PlanData;
import app.model.Venue;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Days of the plan ordered by their day field; index i is shown on the card with index p = i +
     * 1.
     */
    private RealmResults<DateRecord> days;
    /**
     * Keyed by an expense's currency code (getName); an entry converts into the plan currency only
     * when its getStreet equals the plan's getNotes, using getScore as the multiplier.
     */
    private HashMap<String, Venue> exchangeRates;
    private ParentFragment fragment;
    /**
     * Set in onCreateViewHolder and reused by addExpenseItemViews, so rows can only be built once
     * a holder has been created.
     */
    private LayoutInflater inflater;
    /**
     * Captured once and compared only in the constructor, so the TODAY card stays where it was
     * computed even if the adapter outlives that day.
     */
    private Date today = new Date();
    private Realm realm;
    private PlanData plan;
    private SimpleDateFormat dateFormat;
    /**
     * Card index p (adapter position minus one) of the plan day matching today, or -1 when no day
     * matches.
     */
    private int todayPosition;
    /**
     * Paired index by index with sortOrders for the multi-field sort in queryExpenses: year, then
     * month, then day of month, then time, all ascending.
     */
    private String[] calendarFields = { "year", "month", "dayofmonth", "time" };
    private Sort[] sortOrders = { Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING };
    private long planDayCount;
    /**
     * When false every card binds expanded; when true only today's card binds expanded and the
     * others show just their total.
     */
    private boolean expanded = false;

    public ExpenseAdapter(long planId, Realm realm,
            HashMap<String, Venue> exchangeRates,
            ParentFragment fragment) {
        this.realm = realm;
        this.exchangeRates = exchangeRates;
        this.fragment = fragment;
        // The days list must be loaded before findTodayPosition runs, since that method scans it.
        days = realm.where(DateRecord.class).equalTo("planId", planId)
                .findAll().sort("day");
        plan = TripShareUtils.findTrip(realm, planId);
        planDayCount = PlanUtils.getPlanDayCount(plan);
        todayPosition = findTodayPosition();
        // The format built with true is used for card ordinal labels and for dated row times on
        // before/after cards; bindDayTag asks for the false variant.
        dateFormat = PlanUtils.getDateFormat(fragment.getContext(), true);
    }

    /**
     * The header handlers ignore the clicked view and only post an event on the default EventBus
     * for whichever subscriber is registered.
     */
    private static void postPdfExportEvent(View view) {
        EventBus.getDefault().post(new ExportEvent());
    }

    private static void postCsvExportEvent(View view) {
        EventBus.getDefault().post(new AddExpenseEvent());
    }

    private static void postMapExportEvent(View view) {
        EventBus.getDefault().post(new ShowMapEvent(2));
    }

    /**
     * Only stores the flag; cards use it on their next bind, so a refresh is needed for it to
     * show.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setExchangeRates(HashMap<String, Venue> exchangeRates) {
        this.exchangeRates = exchangeRates;
        // Full rebind so every card recomputes its total with the new rates.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: a plan with 3 day records gives 6 rows: header at 0, before-trip at 1, days at
        // 2 to 4, after-trip at 5.
        return days.size() + 2 + 1; // 2 for start and end, 1 for header
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's class, which onCreateViewHolder chose from getItemViewType.
        if (holder instanceof ExpenseViewHolder) {
            bindDayViewHolder((ExpenseViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeaderActions((HeaderViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.view_list_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.view_expense_item_container, parent, false);
            return new ExpenseViewHolder(v);
        }
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Only adapter position 0 is the header (type 0); every other row, including the
        // before/after trip cards, uses the card layout (type 1).
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /** Header ViewHolder */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final View pdfButton;
        final View csvButton;
        final View mapButton;


        /**
         * Finds the header's three buttons; bindHeaderActions attaches their listeners on each
         * bind.
         */
        HeaderViewHolder(View v) {
            super(v);
            pdfButton = v.findViewById(R.id.headerpdf);
            csvButton = v.findViewById(R.id.headercsv);
            mapButton = v.findViewById(R.id.headermap);
        }
    }

    /** ViewHolder for a day */
    static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ViewGroup titleContainer;
        final ViewGroup tagContainer;
        final TextView dateText;
        final ImageView flagImage;
        final TextView tagText;
        final ViewGroup expensesContainer;
        final ViewGroup itemContainer;
        final TextView ordinalText;
        final TextView amountText;
        final TextView currencyText;
        final ImageButton moreButton;
        /**
         * Per-card expand state, toggled by tapping the title and reset on every bind.
         */
        boolean expanded;
        /**
         * Total in plan currency from the last bind.
         */
        double dayTotal;
        /**
         * Number of expenses found at the last bind; applyDayColors and updateExpandState read it,
         * so it must be set before they run.
         */
        int itemCount;

        /**
         * Starts expanded; bindDayViewHolder overwrites this on each bind.
         */
        ExpenseViewHolder(View v) {
            super(v);
            card = (CardView) v;
            titleContainer = v.findViewById(R.id.title_container);
            tagContainer = v.findViewById(R.id.tag_container);
            dateText = tagContainer.findViewById(R.id.date);
            flagImage = tagContainer.findViewById(R.id.flag_image);
            tagText = tagContainer.findViewById(R.id.tag_text);
            expensesContainer = v.findViewById(R.id.container);
            itemContainer = v.findViewById(R.id.item_container);
            ordinalText = v.findViewById(R.id.ordinal);
            amountText = v.findViewById(R.id.amount);
            currencyText = v.findViewById(R.id.currency_code);
            moreButton = v.findViewById(R.id.more_button);
            expanded = true;
        }
    }

    private void bindHeaderActions(HeaderViewHolder holder) {
        holder.pdfButton.setOnClickListener(ExpenseAdapter::postPdfExportEvent);
        holder.csvButton.setOnClickListener(ExpenseAdapter::postCsvExportEvent);
        holder.mapButton.setOnClickListener(ExpenseAdapter::postMapExportEvent);
    }


    private void bindDayViewHolder(ExpenseViewHolder holder, final int position) {
        int p = position - 1; // position 0 is the list header
        PlanUtils.logErrorTagged("postions", "" + p);
        double dayTotal;

        // Today's card is always expanded
        holder.expanded = todayPosition == p || !expanded;

        // Collapsed cards only sum their expenses and drop rows left over from a recycled binding;
        // expanded cards build the rows and get the total in the same pass. Both paths set
        // holder.itemCount, which the later color and expand steps depend on.
        if (!holder.expanded) {
            dayTotal = calculateDayTotal(holder, p);
            holder.expensesContainer.removeAllViews();
        } else {
            dayTotal = addExpenseItemViews(holder, p);
        }
        holder.dayTotal = dayTotal;
        // The plan's getNotes value is the plan currency code here; Currency.getInstance throws
        // IllegalArgumentException for a code it does not recognize.
        holder.currencyText.setText(Currency.getInstance(plan.getNotes()).getSymbol());
        holder.amountText.setText(PlanUtils.formatCurrency(dayTotal, plan.getNotes()));

        // The listener reads the position at click time through getAdapterPosition, so it stays
        // correct after rows move without a rebind.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes the item container's margins while the menu is open; the dismiss
                // listener in createMoreMenu reverses it.
                UiUtils.setViewMargins(view.getContext(), holder.itemContainer, R.dimen.elevation_1dp, true);
                createMoreMenu(view, holder.getAdapterPosition() - 1, holder).show();
            }
        });


        // Bind header (first/last/day)
        if (p == 0) {
            holder.ordinalText.setText(R.string.before_trip);
            applyDayColors(holder, null);
            updateExpandState(holder, p, false);
        } else if (days.size() + 1 > p) { // p is 1..n for the trip's days
            DateRecord day = days.get(p - 1);
            holder.ordinalText.setText(p == todayPosition ? "TODAY" : dateFormat.format(day.getDate()));
            applyDayColors(holder, day);
            if (day != null) {
                if (hasTag(day)) {
                    bindDayTag(holder, day);
                }
            }
            // The tag area is shown only when the day has a country code.
            updateExpandState(holder, p, !(day == null || !hasTag(day)));
        } else {
            holder.ordinalText.setText(R.string.after_trip);
            applyDayColors(holder, null);
            updateExpandState(holder, p, false);
        }
    }

    /**
     * Compares year, month and day of month only, ignoring the time, and returns the first match
     * shifted by one to the card index used in bindDayViewHolder.
     */
    private int findTodayPosition() {
        for (int i = 0; i < days.size(); i++) {
            if (today.getYear() == days.get(i).getDate().getYear() &&
                    today.getMonth() == days.get(i).getDate().getMonth() &&
                    today.getDate() == days.get(i).getDate().getDate()) {
                return i + 1; // same as date position
            }
        }
        return -1;
    }

    /**
     * Rebuilds the card's rows from scratch and returns the plan-currency sum of those expenses
     * that can be converted, accumulated while each row is filled.
     */
    private double addExpenseItemViews(ExpenseViewHolder holder, int day) {
        PlanUtils.logDebug("addExpenseItemView " + day);
        holder.expensesContainer.removeAllViews();
        // p holds the stored day value for before/after cards and the card index otherwise; it
        // decides how the time is printed and which day value the detail dialog receives.
        int p = day;
        if (day == 0) {
            p = -1353; // stored day value for expenses before the trip
        } else if (day > planDayCount) {
            p = -2141; // stored day value for expenses after the trip
        }

        // Sorted chronologically so rows appear in time order.
        RealmResults<WeightedRecord> scheduleItemList = queryExpenses(day, true);
        holder.itemCount = scheduleItemList.size();
        // Hides the container entirely when the period has no expenses.
        holder.expensesContainer.setVisibility(scheduleItemList.isEmpty() ? View.GONE : View.VISIBLE);

        Context context = fragment.getContext();
        double dayTotal = 0;

        for (WeightedRecord item : scheduleItemList) {
            View itemView = inflater.inflate(R.layout.view_expense_item,
                    holder.expensesContainer, false);
            TextView timeText = itemView.findViewById(R.id.time);
            TextView descriptionText = itemView.findViewById(R.id.content);
            TextView amountText = itemView.findViewById(R.id.amount);
            TextView currencyText = itemView.findViewById(R.id.currency_code);
            TextView amountStdText = itemView.findViewById(R.id.amount_std);
            TextView currencyStdText = itemView.findViewById(R.id.currency_code_std);
            LinearLayout personContainer = itemView.findViewById(R.id.person_container);
            final ImageView planPlaceTip = personContainer.findViewById(R.id.plan_place_tip);
            // The map marker shows only when both coordinates are set.
            planPlaceTip.setVisibility(item.getLatitude() != null && item.getLongitude() != null ?
                    View.VISIBLE : View.GONE);
            planPlaceTip.setColorFilter(context.getResources().getColor(R.color.pink_500), PorterDuff.Mode.SRC_IN);
            ImageView payByCardImg = personContainer.findViewById(R.id.credit_img);
            // The payment method is stored as the PaymentMethod ordinal in getScore.
            payByCardImg.setVisibility(
                    item.getScore() == PaymentMethod.CREDIT_CARD.ordinal() ? View.VISIBLE : View.GONE);
            // Each label is a Traveler ordinal and adds one colored dot; a list holding only 0
            // adds none. Example: labels [0] give no dots, labels [0, 2] give two dots colored by
            // Traveler 0 and Traveler 2.
            for (int i: item.getLabels()) {
                if (item.getLabels().size() == 1 && item.getLabels().get(0) == 0) {
                    break;
                }
                ImageView dotView = (ImageView) inflater.inflate(
                        R.layout.view_dot, personContainer, false);
                dotView.setColorFilter(Color.parseColor(Traveler.values()[i].colorHex),
                        PorterDuff.Mode.SRC_IN);
                personContainer.addView(dotView);
            }
            ImageView categoryImg = itemView.findViewById(R.id.category_img);
            // getCount holds the ExpenseCategory ordinal.
            ExpenseCategory category = ExpenseCategory.values()[item.getCount()];
            int expenseCategoryImgRes = category.iconRes;
            boolean hasCustomLabel = category.hasCustomLabel(plan);

            categoryImg.setImageResource(expenseCategoryImgRes);
            categoryImg.setColorFilter(Color.parseColor(category.colorHex),
                    PorterDuff.Mode.SRC_IN);
            // The icon is hidden when the category has no icon resource or the plan gives it a
            // custom label, which then appears in the description text instead.
            categoryImg.setVisibility((expenseCategoryImgRes == 0 || hasCustomLabel) ?
                    View.GONE : View.VISIBLE);

            ImageView lineView = itemView.findViewById(R.id.bar_view);
            // Default grey for the side bar; in-trip days with a country tag use the card's
            // background color instead.
            int color = Color.parseColor("#888888");

            // Rows on before/after cards may carry different dates, so their time text is prefixed
            // with the formatted date.
            if (p == -1353 || p == -2141) {
                timeText.setText(dateFormat.format(item.getDate()) + " " +
                        PlanUtils.formatScheduleTime(item));
            } else {
                timeText.setText(PlanUtils.formatScheduleTime(item));
                DateRecord dateRecord = days.get(day - 1);
                if (hasTag(dateRecord)) {
                    color = holder.card.getCardBackgroundColor().getDefaultColor();
                }
            }

            // Long press opens the per-item menu; returning true consumes the event so no click
            // follows.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu menu = createItemPopupMenu(view, item, day);
                    if (menu != null) {
                        menu.show();
                    }
                    return true;
                }
            });

            // With no text the category label is shown; income entries get an income prefix in
            // brackets; other entries get the category label in brackets only when it is custom.
            // Example: text "Taxi" in a custom-labelled category L shows "[L]Taxi".
            String description;
            if (TextUtils.isEmpty(item.getCode())) {
                description = category.getLabelForTrip(context, plan);
            } else {
                if (category.isIncome) {
                    description = "[" + itemView.getContext().getString(R.string.income) + "]" + item.getCode();
                } else {
                    description = hasCustomLabel ?
                            "[" + category.getLabelForTrip(context, plan) + "]" + item.getCode() : item.getCode();
                }
            }
            descriptionText.setText(description);
            amountText.setText(PlanUtils.formatCurrency(item.getWeight(), item.getName()));
            currencyText.setText(item.getName());

            String stdAmount = null;
            // A case-insensitive match with the plan currency adds the amount unchanged and blanks
            // the converted columns.
            if (item.getName().equalsIgnoreCase(plan.getNotes())) {
                amountStdText.setText("");
                currencyStdText.setText("");
                dayTotal += item.getWeight();
            } else {
                // Conversion needs a rate entry whose target currency equals the plan currency;
                // otherwise the row shows an error text and the amount stays out of dayTotal.
                // Example: 20 units at rate 1.5 add 30 to the total.
                Venue exchangeRate = exchangeRates.get(item.getName());
                currencyStdText.setText(plan.getNotes());
                if (exchangeRate != null) {
                    if (exchangeRate.getStreet().equals(plan.getNotes())) {
                        double value = item.getWeight() * exchangeRate.getScore();
                        dayTotal += value;
                        stdAmount = PlanUtils.formatCurrency(value, plan.getNotes());
                        amountStdText.setText(stdAmount);
                    } else {
                        amountStdText.setText("convert error");
                    }
                } else {
                    amountStdText.setText("convert error");
                }
            }

            // The creation timestamp is kept in the view tag so the click handler can read it back
            // as the expense id.
            itemView.setTag(item.getCreatedAt());
            // A non-empty tag marks an expense that opens the detail dialog; INVISIBLE rather than
            // GONE keeps the bar's space in the row layout.
            if (!TextUtils.isEmpty(item.getTag())) {
                lineView.setVisibility(View.VISIBLE);
                lineView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                lineView.setVisibility(View.INVISIBLE);
            }

            // Copies for the anonymous listener, which can only capture effectively final locals.
            final int pp = p;
            final String finalStdAmount = stdAmount;
            final int colorCopy = color;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Untagged expenses open the edit screen; tagged ones open the detail dialog
                    // with the row's day value, bar color and converted amount text, which is null
                    // when no conversion took place.
                    if (TextUtils.isEmpty(item.getTag())) {
                        openEditExpense(v.getContext(), (long) v.getTag());
                    } else {
                        showExpenseDetail((long) v.getTag(), pp, colorCopy, finalStdAmount);
                    }
                }
            });
            holder.expensesContainer.addView(itemView);

        }
        return dayTotal;
    }

    /**
     * Same totals as addExpenseItemViews without building views, used for collapsed cards;
     * expenses that cannot be converted add 0.
     */
    private double calculateDayTotal(ExpenseViewHolder holder, int day) {
        RealmResults<WeightedRecord> scheduleItemList = queryExpenses(day, false);
        holder.itemCount = scheduleItemList.size();

        double dayTotal = 0;
        for (WeightedRecord item : scheduleItemList) {
            if (item.getName().equalsIgnoreCase(plan.getNotes())) {
                dayTotal += item.getWeight();
            } else {
                Venue exchangeRate = exchangeRates.get(item.getName());
                if (exchangeRate != null && exchangeRate.getStreet().equals(plan.getNotes())) {
                    dayTotal += item.getWeight() * exchangeRate.getScore();
                }
            }
        }
        return dayTotal;
    }

    /**
     * Realm managed objects may only be changed inside a write transaction, hence begin and commit
     * around both setters. The sequence value is recomputed from the new date so it matches the
     * plan day of that date. Example: amount -86,400,000 ms moves the expense one day earlier.
     */
    private void shiftExpenseDate(WeightedRecord record, long amount) {
        realm.beginTransaction();
        long millis = record.getDate().getTime() + amount;
        record.setDate(new Date(millis));
        record.setSequenceValue(TripShareUtils.dayNumberOf(new Date(millis), plan));
        realm.commitTransaction();
    }

    /**
     * Card index 0 and indexes above planDayCount query by the stored day value; in-trip cards
     * match the calendar fields of their day record, so such expenses belong to a day through
     * their date.
     */
    private RealmResults<WeightedRecord> queryExpenses(int day, boolean sorted) {
        int p;
        if (day == 0) {
            p = -1353; // stored day value for expenses before the trip
        } else if (day > planDayCount) {
            p = -2141; // stored day value for expenses after the trip
        } else {
            p = 0;
        }

        RealmResults<WeightedRecord> records;
        if (p == 0) {
            DateRecord dateRecord = days.get(day - 1);
            records = realm.where(WeightedRecord.class)
                    .equalTo("planId", plan.getRecordId())
                    .equalTo("year", dateRecord.getDate().getYear())
                    .equalTo("month", dateRecord.getDate().getMonth())
                    .equalTo("dayofmonth", dateRecord.getDate().getDate())
                    .findAll();
        } else {
            records = realm.where(WeightedRecord.class)
                    .equalTo("planId", plan.getRecordId())
                    .equalTo("day", p)
                    .findAll();
        }
        // Unsorted results serve totals and per-currency sums, where order does not matter.
        return sorted ? records.sort(calendarFields, sortOrders) : records;
    }

    private static void logMenuClick(String label) {
        PlanUtils.sendEventWithLabel("ExpenseItem", "menu", label);
    }

    /**
     * Item ids: 0 adds the expense to a daily plan, 1 moves it a day back, 2 a day forward. Id 0
     * is offered only when getSequence() is positive, and the day record is looked up only in that
     * case.
     */
    private PopupMenu createItemPopupMenu(View view, WeightedRecord record, int day) {
        try {
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.LEFT);
            DateRecord dateRecord = (record.getSequence() > 0) ? days.get(day - 1) : null;
            if (record.getSequence() > 0) {
                popupMenu.getMenu().add(0, 0, 0, view.getContext()
                        .getString(R.string.add_to_plans));
            }
            popupMenu.getMenu()
                    .add(0, 1, 0, view.getContext().getString(R.string.move_to_yesterday));
            popupMenu.getMenu().add(0, 2, 0, view.getContext().getString(R.string.move_to_tomorrow));

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), AddDailyPlanActivity.class);
                        // Passes the day record's and the expense's creation timestamps as the ids
                        // the daily-plan screen receives.
                        intent.putExtra("id", dateRecord.getCreatedAt());
                        intent.putExtra("expid", record.getCreatedAt());
                        view.getContext().startActivity(intent);
                    } else if (menuItem.getItemId() == 1) {
                        shiftExpenseDate(record, -TimeUnit.DAYS.toMillis(1));
                        // After the write the fragment reloads so the expense shows on the card of
                        // its new date.
                        fragment.refreshData();
                    } else if (menuItem.getItemId() == 2) {
                        shiftExpenseDate(record, TimeUnit.DAYS.toMillis(1));
                        fragment.refreshData();
                    }
                    return false;
                }
            });
            return popupMenu;
        } catch (Exception e) {
            PlanUtils.logException("expense adapter", e);
        }
        return null;
    }

    /**
     * p is the card index; the add-expense and per-currency sum entries are removed when the
     * plan's getCurrencyGetDate is null, and the remaining entries share or save an image of the
     * card.
     */
    private PopupMenu createMoreMenu(View view, int p, ExpenseViewHolder holder) {
        final Context context = view.getContext();
        PopupMenu popupMenu = new PopupMenu(context, view, Gravity.LEFT);
        popupMenu.getMenuInflater().inflate(R.menu.expense_more_menu, popupMenu.getMenu());
        if (plan.getCurrencyGetDate() == null) {
            popupMenu.getMenu().removeItem(R.id.item_add_expense);
            popupMenu.getMenu().removeItem(R.id.item_sum_by_currency);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.item_add_expense) {
                    openAddExpense(context, p);
                } else if (menuItem.getItemId() == R.id.item_sum_by_currency) {
                    createSumByCurrencyMenu(view, p).show();
                } else {
                    // The capture path requires external-storage write permission; without it a
                    // toast is shown and the click is still consumed.
                    if (!PlanUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        UiUtils.showToast(context,
                                context.getString(R.string.warning_no_permission_msg), true);
                        return true;
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    // File name: the plan start date as yyyyMMdd, an underscore, the card's
                    // ordinal text, then "_expense.jpg".
                    String filename = sdf.format(plan.getStartDate());
                    PlanUtils.logDebug(filename);
                    // The card is captured for both the share and the save entries before the id
                    // is checked.
                    File file = PlanUtils.captureViewToFile(context, holder.card,
                            filename + "_" + holder.ordinalText.getText() + "_expense.jpg",
                            false);
                    if (menuItem.getItemId() == R.id.item_share) {
                        PlanUtils.shareImage(context, file);
                        logMenuClick("Share");
                    } else if (menuItem.getItemId() == R.id.item_capture_save) {
                        logMenuClick("Save as a image");
                    }
                }
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Reverses the margin change made when the more button was tapped.
                UiUtils.setViewMargins(view.getContext(), holder.itemContainer, R.dimen.elevation_1dp, false);
            }
        });
        return popupMenu;
    }

    /**
     * Sums raw amounts per currency code without conversion. Example: 10 and 5 in one currency and
     * 8 in another give two rows, 15 and 8. The first menu row is a title; HashMap yields the
     * currency rows in no fixed order.
     */
    private PopupMenu createSumByCurrencyMenu(final View view, int day) {
        HashMap<String, Double> moneyMap = new HashMap();
        RealmResults<WeightedRecord> scheduleItemList = queryExpenses(day, false);
        for (WeightedRecord item : scheduleItemList) {
            Double money = moneyMap.get(item.getName());
            moneyMap.put(item.getName(), money == null ? item.getWeight() : money + item.getWeight());
        }

        final Context context = view.getContext();
        PopupMenu popupMenu = new PopupMenu(context, view, Gravity.LEFT);
        popupMenu.getMenu().add(context.getString(R.string.sum_by_currency));
        for (Map.Entry<String, Double> entry : moneyMap.entrySet()) {
            popupMenu.getMenu().add(entry.getKey() + "   " + PlanUtils.formatCurrency(entry.getValue(), entry.getKey()));
        }
        return popupMenu;
    }

    /**
     * The date extra is the matching day's time, one day before the first day for the before-trip
     * card, or one day after the last day for cards past the day list. Example: with 3 days, p = 4
     * sends the last day's time plus 86,400,000 ms.
     */
    private void openAddExpense(Context context, int p) {
        Intent intent = new Intent();
        intent.putExtra("id", plan.getRecordId());

        if (p == 0) {
            intent.putExtra("date", days.get(0)
                    .getDate().getTime() - TimeUnit.DAYS.toMillis(1));
        } else if (days.size() < p) {
            intent.putExtra("date", days.get(days.size() - 1)
                    .getDate().getTime() + TimeUnit.DAYS.toMillis(1));
        } else {
            intent.putExtra("date", days.get(p - 1).getDate().getTime());
        }
        intent.setClass(context, AddExpenseActivity.class);
        // Started through the activity so its onActivityResult receives the result under this
        // request code.
        fragment.getActivity().startActivityForResult(intent, 11001);
    }

    /**
     * The tag lookup keeps a second dialog from opening while one is already shown, such as on a
     * quick double tap.
     */
    private void showExpenseDetail(long expenseId, int day, int color, String stdAmount) {
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        if (fm.findFragmentByTag("view_expense") == null) {
            ExpenseDialog.newInstance(expenseId, day, color, stdAmount)
                    .show(fm, "view_expense");
        }
    }

    /**
     * Editing uses the same screen as adding, with the expense id passed alongside the plan id.
     */
    private void openEditExpense(Context context, long expenseId) {
        Intent intent = new Intent();
        intent.putExtra("id", plan.getRecordId());
        intent.putExtra("expenseId", expenseId);
        intent.setClass(context, AddExpenseActivity.class);
        fragment.getActivity().startActivityForResult(intent, 11001);
    }

    /**
     * Untagged cards get the branding color with black ordinal text. Tagged cards look up a color
     * pair by country code in PlanningActivity.countryColors, fall back to branding, and use the
     * pair's first value as both the card color and the ordinal text color.
     */
    private void applyDayColors(ExpenseViewHolder holder, final DateRecord day) {
        boolean noTag = day == null || !hasTag(day);
        int textColor;

        textColor = holder.card.getResources().getColor(R.color.branding);

        if (noTag) {
            holder.card.setCardBackgroundColor(textColor);
            textColor = Color.BLACK;
        } else {
            Pair colorPair = PlanningActivity.countryColors.get(day.getCode());
            int color = colorPair == null ? textColor : (Integer) colorPair.first;
            holder.card.setCardBackgroundColor(color);
            holder.tagText.setTextColor(holder.card.getResources().getColor(R.color.darkdarkgrey));
            textColor = color;
        }

        holder.ordinalText.setTextColor(textColor);
        holder.currencyText.setTextColor(Color.BLACK);
        holder.amountText.setTextColor(Color.BLACK);

        // An untagged card with no expenses has nothing to expand, so it gets no title listener;
        // this relies on itemCount from the current bind.
        if (noTag && holder.itemCount == 0) {
            holder.titleContainer.setOnClickListener(null);
        } else {
            final boolean hasTag = !noTag;
            holder.titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition() - 1;
                    holder.expanded = !holder.expanded;
                    updateExpandState(holder, pos, hasTag);
                }
            });
        }
    }

    private boolean hasTag(DateRecord day) {
        return !TextUtils.isEmpty(day.getCode());
    }

    /**
     * Shows or hides the rows and the tag, and builds rows lazily when a card opens with expenses
     * but no row views, as after a collapsed bind cleared them.
     */
    private void updateExpandState(ExpenseViewHolder holder, int pos, boolean hasTag) {
        holder.expensesContainer.setVisibility(holder.expanded ? View.VISIBLE : View.GONE);
        holder.tagContainer.setVisibility(holder.expanded && hasTag ? View.VISIBLE : View.GONE);

        if (holder.itemCount > 0 && holder.expensesContainer.getVisibility() == View.VISIBLE
                && holder.expensesContainer.getChildCount() == 0) {
            addExpenseItemViews(holder, pos);
        }
    }

    private void bindDayTag(ExpenseViewHolder holder, final DateRecord day) {
        Country country = AppConfig.getInstance().getCountry(day.getCode());
        // Example: name "Old town" with country C gives "Old town, C"; an empty name gives just C.
        String t = TextUtils.isEmpty(day.getName()) ? country.name : day.getName() + ", " + country.name;
        holder.tagText.setText(t);
        holder.dateText.setText(PlanUtils.getDateFormat(holder.card.getContext(), false)
                .format(day.getDate()));

        // The flag bitmap is loaded by country code and the country's flag name.
        holder.flagImage.setImageBitmap(UiUtils.loadFlagBitmap(holder.card.getContext(),
                day.getCode(), country.flagName));
    }
}
