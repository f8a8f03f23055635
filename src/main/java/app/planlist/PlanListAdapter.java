/*
 * Shows the saved travel plans as cards and deletes a plan together with all of its stored data.
 * It copies a sorted Realm query into its own list and binds each card's title, flags, trip
 * length, dates and countdown from that list. It also wires a tap on the card to open the plan and
 * the menu button to the popup chain. The menu listeners call back in through the static helpers
 * at the end.
 */
package app.planlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.home.MainActivity;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;

import app.data.AppConfig;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.Reminder;
import app.model.TrackedItem;
import app.model.UserProfile;
import app.model.WeightedRecord;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

public class PlanListAdapter   extends RecyclerView.Adapter<PlanCardHolder> {

    /**
     * This is a copy of the last query, not a live result, so plans added to Realm elsewhere
     * appear only after filterByYear runs again.
     */
    private ArrayList<PlanData> plans = new ArrayList<>();
    private Realm realm;

    public PlanListAdapter(Realm realm) {
        this.realm = realm;
        filterByYear(0, false);
    }

    private void trackEvent(String event) {
        PlanUtils.sendEventWithLabel("PlanList", "menu", event);
    }

    /**
     * Removes the plan from the list, deletes its files in the storage folder named after its
     * record id, and deletes the Realm rows linked to it, all inside one transaction.
     */
    private void deletePlan(Context context, PlanData plan) {
        realm.beginTransaction();
        notifyItemRemoved(plans.indexOf(plan));
        plans.remove(plan);

        final File dir = new File(AppConfig.getInstance().getStorageDir() + "/" + plan.getRecordId() + "/");

        // Caught so that a file error still lets the Realm cleanup run and the transaction commit.
        try {
            for (File file : dir.listFiles()) {
                file.delete();
            }

            if (!dir.delete()) {
                PlanUtils.logError("delete fail");
            }
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport(null, e, "trip delete failed", true);
        }

        // If the deleted plan is the one saved as current, adding notes is switched off.
        if (PlanUtils.getPlanPrefs(context).getLong("current_plan_id", 0L) == plan.getRecordId()) {
            PlanUtils.setAddNoteEnabled(context, false);
        }

        realm.where(Reminder.class).equalTo("planId", plan.getRecordId()).findAll().deleteAllFromRealm();
        realm.where(UserProfile.class).equalTo("planId", plan.getRecordId()).findAll().deleteAllFromRealm();
        realm.where(DatedEntry.class).equalTo("planId", plan.getRecordId()).findAll().deleteAllFromRealm();

        // Tracked items link to a day record through its createdAt value, not the plan id. They
        // are therefore removed by walking the day records before those records are deleted.
        RealmResults<DateRecord> finds = realm.where(DateRecord.class).equalTo("planId", plan.getRecordId()).findAll();
        for (DateRecord val : finds) {
            realm.where(TrackedItem.class).equalTo("dailyPlanid", val.getCreatedAt()).findAll().deleteAllFromRealm();
        }

        finds.deleteAllFromRealm();

        realm.where(DatedEntry.class).equalTo("planId", plan.getRecordId()).findAll().deleteAllFromRealm();
        realm.where(WeightedRecord.class).equalTo("planId", plan.getRecordId()).findAll().deleteAllFromRealm();
        // Deleted last because every query above reads the plan's record id, which can no longer
        // be read once the object is removed from Realm.
        plan.deleteFromRealm();

        realm.commitTransaction();

        trackEvent("Delete");
    }

    /**
     * Year 0 loads all plans; otherwise year is a calendar year, matched against startYear stored
     * minus 1900, so 2019 queries 119. Both orders are newest first by start year, month and day.
     */
    public void filterByYear(int year, boolean doNotify) {
        plans.clear();
        if (year == 0) {
            RealmResults<PlanData> result = realm.where(PlanData.class)
                    .findAll()
                    .sort(new String[] {"startYear", "startMonth", "startDay"}, new Sort[] {Sort.DESCENDING,
                            Sort.DESCENDING, Sort.DESCENDING});

            plans.addAll(result);
        } else {
            RealmResults<PlanData> result = realm.where(PlanData.class)
                    .equalTo("startYear", year - 1900)
                    .findAll()
                    .sort(new String[] {"startYear", "startMonth", "startDay"}, new Sort[] {Sort.DESCENDING,
                            Sort.DESCENDING, Sort.DESCENDING});

            plans.addAll(result);
        }

        if (doNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(PlanCardHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        PlanData plan = plans.get(position);
        // Tags are recomputed from two plan fields on every bind and supply the country codes for
        // the flag row.
        plan.setTags(TripShareUtils.splitSemicolonList(plan.getCurrencyCode(), plan.getPosition()));

        String strTitle = TextUtils.isEmpty(plan.getTitle()) ? PlanUtils.getDefaultTitle(realm, plan) : plan.getTitle();

        holder.countryName.setText(strTitle);

        final int grayColor = context.getResources().getColor(R.color.lightgrey);
        final int backgroundColor = context.getResources().getColor(R.color.default_plan_card_title);
        final int textColor = context.getResources().getColor(R.color.colorAccent);

        holder.countryName.setTextColor(grayColor);
        UiUtils.setCardElevation(context, holder.colorBar, R.dimen.card_color_bar_z, true);

        // 국기 표시
        int i = 0;
        // i counts only flags whose bitmap loaded, so the shown flags stay packed at the front:
        // codes A, B, C with B missing fill slots 0 and 1.
        for(String code : plan.getTags()) {
            Bitmap bitmap = UiUtils.loadFlagBitmap(context, code, AppConfig.getInstance().getCountry(code).flagName);

            if(bitmap != null) {
                ImageView image = holder.flagViews.get(i);
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
                i++;
            }
        }

        // Slots after the last shown flag are hidden, which also clears flags left by an earlier
        // plan bound to this recycled holder.
        while(i < 10) {
            ImageView image = holder.flagViews.get(i);
            image.setVisibility(View.GONE);
            i++;
        }

        long dayCount = PlanUtils.getPlanDayCount(plan);

        // 여행기간 일수
        String strTrip;
        if (dayCount > 1) {
            strTrip = String.format(context.getString(R.string.days_trip), dayCount);
        } else {
            strTrip = String.format(context.getString(R.string.day_trip), 1);
        }

        // When a custom title fills the heading, the default title moves to the summary, so it
        // appears once in either case.
        if (!TextUtils.isEmpty(plan.getTitle())) {
            strTrip += ", ";
            strTrip += PlanUtils.getDefaultTitle(realm, plan);
        }

        holder.summaryText.setText(strTrip);

        // 날짜
        holder.dateRangeText.setText(PlanUtils.formatPlanDateRange(context, plan));

        long ddayCount = PlanUtils.daysBetweenMillis(PlanUtils.now(), plan.getStartDate().getTime());

        String text = PlanUtils.getDdayText(context, ddayCount, dayCount);
        holder.dayCountText.setText(text);

        // With dayCount 3, a ddayCount of -3 gives 4 > 3, so the card is greyed and the icon
        // hidden. A ddayCount of -2 gives 3 > 3, which is false, so the airport icon shows.
        if (ddayCount < 0  && Math.abs(ddayCount) + 1 > dayCount) {
            holder.dayCountText.setTextColor(context.getResources().getColor(R.color.darkgrey));
            holder.takeoffIcon.setVisibility(View.INVISIBLE);
        } else {
            if (ddayCount < 0) {
                holder.takeoffIcon.setImageResource(R.drawable.ic_local_airport_black_24dp);
            } else {
                holder.takeoffIcon.setImageResource(R.drawable.ic_flight_takeoff_black_24dp);
            }

            holder.dayCountText.setTextColor(textColor);
            holder.takeoffIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setTag(plan);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(v.getTag() instanceof PlanData) {
                    UiUtils.resetTodayFlags(context);

                    PlanData record = (PlanData)v.getTag();

                    // 여행메모로 이동
                    Intent planIntent = new Intent(context,  PlanningActivity.class);
                    // Starts the planning screen for this plan's record id and then finishes the
                    // host, so the card's context must be a MainActivity.
                    planIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    planIntent.putExtra("id", record.getRecordId());
                    context.startActivity(planIntent);
                    ((MainActivity) context).finish();
                }
            }
        });

        // The delete button opens the options menu rather than deleting directly; deletion happens
        // only after the menu's confirmation dialog.
        holder.deleteButton.setOnClickListener(new CardMenuClickListener(this, context, plan));
    }

    @Override
    public PlanCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_plan_card, parent, false);
        return new PlanCardHolder(v);
    }


    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Package-level bridges that let the menu listener classes reach the private tracking and
     * delete methods.
     */
    static void trackMenuEvent(PlanListAdapter adapter, String event) {
        adapter.trackEvent(event);
    }

    static void deletePlanFrom(PlanListAdapter adapter, Context context, PlanData plan) {
        adapter.deletePlan(context, plan);
    }
}
