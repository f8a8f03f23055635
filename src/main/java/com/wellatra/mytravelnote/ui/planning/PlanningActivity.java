/*
 * Hosts the screen for one trip plan. Bottom navigation swaps section fragments in a single
 * container. A drawer header shows the trip dates, a day badge, country flags with local times and
 * an optional budget summary. A floating button starts expense or note entry. onCreate resolves
 * the plan from the launching intent id or from the saved current-plan preference, computes the
 * day counts, binds the header and restores the last section. The selected country, the last
 * section and the plan id are kept in preferences so later launches resume there. Note creation is
 * a chain of activity results: the chooser (1001) leads to a picker or the camera (2001, 2002,
 * 3001), and that result opens the note editor.
 */
package com.wellatra.mytravelnote.ui.planning;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;

import app.ui.BaseActivity;
import app.ui.BaseDialogFragment;
import app.ui.PlanDateChangeFragment;
import app.ui.ResultCallback;

import app.base.AddCountryDialogFragment;
import app.ui.BaseFragment;
import fragments.RemoveCountryDialogFragment;

import dayplan.DayPlanFragment;
import app.diary.DiaryListFragment;
import app.checklist.ChecklistFragment;
import note.NoteListFragment;
import app.trip.dialog.ParentFragment;
import app.trip.dialog.StatisticsDialog;
import social.SocialFragment;

import app.data.AppConfig;
import app.data.Country;
import app.data.ContentType;
import app.data.NavSection;

import app.model.NamedEvent;
import app.model.Venue;
import app.model.TrackedItem;
import app.model.DateRecord;
import app.model.WeightedRecord;
import app.model.Reminder;
import app.model.PlanData;

import app.util.AdsInitializer;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import affiliate.AffiliateAds;
import app.backup2.BackupFileUtil;
import billing.BillingManager;
import notification.helper.NotificationHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.server.vo.AdSpec;
import com.wellatra.mytravelnote.ui.home.MainActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;
import com.wellatra.mytravelnote.ui.planning.note.AddNoteActivity;
import com.wellatra.mytravelnote.ui.planning.note.FlaotingIconActivity;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;
import com.wellatra.mytravelnote.ui.setting.SettingActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlanningActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept with targetFileName in the saved instance state, so the camera result (3001) can still
     * find or delete the file after the activity is recreated.
     */
    private String targetDir; //촬영 시에만 설정된다.
    private String targetFileName; //촬영 시에만 설정된다.
    private FloatingActionButton floatingButton;
    public DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ViewGroup navHeaderView;
    private PlanData tripPlan;
    private FragmentManager fragmentManager;
    private InterstitialAd interstitialAd;
    private LinearLayout flagsLayout;
    /**
     * Static, so it is shared by every instance and kept across recreations. It is keyed by
     * country code and holds null when no usable flag palette was found.
     */
    public static HashMap<String, Pair<Integer, Integer>> countryColors = new HashMap<>();
    /**
     * Holds the affiliate ad specs in the same order as the drawer's ad items, so an item id minus
     * 1300 indexes into it.
     */
    private List<AdSpec> adSpecs;
    private BottomNavigationView bottomNavView;
    /**
     * Country code selected in the header. It starts as the saved preference or the plan's first
     * tag, and it is saved again whenever a flag is tapped or the current country is removed.
     */
    private String currentCountry;

    /**
     * Indicator of the flag currently marked as selected. It is hidden before another flag's
     * indicator is shown, so only one stays visible.
     */
    private View selectedFlagIndicator;
    /**
     * Trip length in days from PlanUtils.getPlanDayCount, replaced by the date-change dialog's
     * result. setTripDayText, updateDayBadge and updateDaysCount read it.
     */
    long tripDays;
    /**
     * Set by the first back press and cleared when that press's snackbar is dismissed. While it is
     * set, the next back press leaves the activity.
     */
    boolean backPressedOnce = false;
    boolean isDeparted = false;
    private ViewGroup budgetContainer;
    private TextView cashText;
    private TextView totalAmountText;
    private ImageButton budgetSetting;
    private ImageButton currencyButton;
    int daysCount; // 1-based day of the trip, 0 after it ended, negative before it starts
    private View expenseNavHeader;

    /**
     * Marks the plan completed once, inside a realm write transaction. Later calls see isCompleted
     * and only log, so repeated calls from updateDayBadge write nothing more. Any exception is
     * logged, not rethrown.
     */
    private void logUsage() {
        try {
            if (tripPlan.isCompleted()) {
                PlanUtils.logDebug("usage is already logged");
            } else {
                realm.beginTransaction();
                tripPlan.changeCompleted(true);
                realm.commitTransaction();
                PlanUtils.logDebug("usage is logged");
            }
        } catch (Exception ex) {
            PlanUtils.logException(null, ex);
        }
    }

    /**
     * 국가 flag icon 과 이름을 입력해준다.
     *
     * @param countryCode country code
     */
    private void addCountryFlag(String countryCode) {
        // Each flag view is tagged with its country code. removeCountryFlag and updateLocalTime
        // find it again with findViewWithTag, and the click handler reads the code back from the
        // tag.
        LinearLayout countryIconView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_nav_country, flagsLayout, false);
        countryIconView.setTag(countryCode);

        // Flag
        ImageView flagView = (ImageView) countryIconView.findViewById(R.id.nav_flag_img);
        Bitmap bitmap = UiUtils.loadFlagBitmap(this, countryCode, AppConfig.getInstance().getCountry(countryCode).flagName);
        flagView.setImageBitmap(bitmap);

        // Country
        TextView countryTextView = (TextView) countryIconView.findViewById(R.id.nav_country_txt);
        countryTextView.setText(AppConfig.getInstance().getCountry(countryCode).name);

        // Local Time
        updateLocalTime(countryCode, countryIconView);

        // mark the currently selected country
        if (countryCode.equals(currentCountry)) {
            selectedFlagIndicator = countryIconView.findViewById(R.id.nav_indicator);
            selectedFlagIndicator.setVisibility(View.VISIBLE);
        }

        countryIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tapped tag differs from currentCountry, the old indicator is hidden and
                // the tapped one shown, and the new code is stored both in currentCountry and in
                // the preferences.
                if (currentCountry != v.getTag()) {
                    //change country
                    if (selectedFlagIndicator != null) {
                        selectedFlagIndicator.setVisibility(View.INVISIBLE);
                    }
                    selectedFlagIndicator = v.findViewById(R.id.nav_indicator);
                    selectedFlagIndicator.setVisibility(View.VISIBLE);
                    currentCountry = (String) v.getTag();

                    //save
                    PlanUtils.saveCurrentPlanCountry(v.getContext(), currentCountry);
                }
            }
        });
        // Flags appear in the order this is called, so bindNavHeader's loop over the plan tags
        // decides their order.
        flagsLayout.addView(countryIconView);
    }


    /**
     * Recomputes the drawer's budget summary. Every expense record of the plan is converted into
     * the local currency for the total, the records with score 0 are summed per currency, and one
     * row is rebuilt for each cash budget.
     */
    private void refreshBudget() {
        HashMap<String, Venue> data = new HashMap<>();
        HashMap<String, Double> usageCalc = new HashMap<>();
        // Exchange rates are keyed by getCity(), which is matched below against a record's
        // currency name.
        for (Venue venue : tripPlan.getExchangeRateList()) {
            data.put(venue.getCity(), venue);
        }
        // The plan's notes field supplies the local currency code. When it is empty, the device's
        // local currency code is used.
        String localCurrency = tripPlan.getNotes();
        if (TextUtils.isEmpty(localCurrency)) {
            localCurrency = PlanUtils.getLocalCurrencyCode(this);
        }
        final Currency localCurrencyObj = Currency.getInstance(localCurrency);


        double totalBudget = 0;
        //budget data
        for (WeightedRecord budget : realm.where(WeightedRecord.class).equalTo("planId", tripPlan.getRecordId()).findAll()) {
            double calculated;
            // A record already in the local currency counts at face value, and any other is
            // multiplied by its rate. A currency with no rate entry adds 0. Example: with KRW as
            // local currency, a USD record of weight 10 and a USD rate of 1300 adds 13000.
            if (budget.getName().equalsIgnoreCase(localCurrencyObj.getCurrencyCode())) {
                calculated = budget.getWeight();
            } else {
                Venue venue = data.get(budget.getName());
                if (venue != null) {
                    calculated = venue.getScore() * budget.getWeight();
                } else {
                    calculated = 0;
                }
            }
            // Records with score 0 are also added, unconverted, to that currency's spent total.
            // bindBudgetItem later compares it with the cash budget in the same currency.
            if (budget.getScore() == 0) {
                //savings
                Double current = usageCalc.get(budget.getName());
                if (current == null) {
                    usageCalc.put(budget.getName(), budget.getWeight());
                } else {
                    usageCalc.put(budget.getName(), current + budget.getWeight());
                }
            }
            totalBudget += calculated;
        }

        totalAmountText.setText(String.format("%s %s", (Currency.getInstance(localCurrency).getSymbol()), PlanUtils.formatCurrency(totalBudget, localCurrency)));

        // The stats button is enabled and tinted with the accent color only when the total is
        // positive; otherwise it is greyed out and disabled.
        if (totalBudget > 0) {
            currencyButton.setEnabled(true);
            currencyButton.setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            currencyButton.setColorFilter(getResources().getColor(R.color.light_grey), android.graphics.PorterDuff.Mode.SRC_IN);
            currencyButton.setEnabled(false);
        }

        budgetContainer.removeAllViews();
        List<NamedEvent> list = tripPlan.getCashBudgetList();
        for (final NamedEvent budget : list) {
            // Budgets whose amount (held in timestamp) is 0 or less get no row, which also keeps
            // bindBudgetItem from dividing by zero.
            if (budget.getTimestamp() > 0) {
                final View itemView = getLayoutInflater().inflate(R.layout.view_cash_budget, budgetContainer, false);
                itemView.setTag(budget.getName());
                // The usage tag starts false and bindBudgetItem flips it on each bind. So the
                // first bind shows the percent used, and each click switches between percent used
                // and amount left.
                itemView.setTag(R.id.usage, false);
                final Double spent = usageCalc.get(budget.getName());
                bindBudgetItem(itemView, budget, spent);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindBudgetItem(itemView, budget, spent);
                    }
                });
                budgetContainer.addView(itemView);
            }
        }

        // The cash label and the row container are hidden together when no budget produced a row.
        cashText.setVisibility(budgetContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        budgetContainer.setVisibility(budgetContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Decides whether to preload the exit interstitial. It never does for premium users; otherwise
     * it does when any of three counts for this plan exceeds the remote limit.
     */
    private boolean shouldShowFullAd() {
        if (BillingManager.getInstance().hasPremiumPurchase()) {
            return false;
        }

        try {
            long fullAdLimit = FirebaseRemoteConfig.getInstance().getLong("remote_fullad_usage_limit");

            // Day-plan items are counted through the plan's first date record that has a country
            // code, matching the items whose dailyPlanid equals that record's creation time.
            DateRecord record = realm.where(DateRecord.class)
                    .equalTo("planId", tripPlan.getRecordId())
                    .isNotNull("countryCode")
                    .findFirst();
            if (record != null) {
                int dayCount = realm.where(TrackedItem.class).equalTo("dailyPlanid", record.getCreatedAt()).findAll().size();
                // The comparison is strict: with a limit of 5, six items trigger the ad and five
                // do not.
                if (dayCount > fullAdLimit) {
                    PlanUtils.logDebug("fullad day:" + dayCount);
                    return true;
                }
            }

            int noteCount = realm.where(Reminder.class).equalTo("planId", tripPlan.getRecordId()).findAll().size();
            if (noteCount > fullAdLimit) {
                PlanUtils.logDebug("fullad note:" + noteCount);
                return true;
            }

            int expenseCount = realm.where(WeightedRecord.class).equalTo("planId", tripPlan.getRecordId()).findAll().size();
            if (expenseCount > fullAdLimit) {
                PlanUtils.logDebug("fullad note:" + expenseCount);
                return true;
            }
        } catch (Exception e) {
            PlanUtils.logErrorEvent(e.getMessage() + "fail to get full ad condition");
            return false;
        }
        return false;
    }

    /**
     * Opens the note editor for this plan with a source type taken from the chooser action. The
     * editor's result (9001) is ignored.
     */
    private void startNoteActivity(int option, Uri data) {
        Intent intent = new Intent(getApplicationContext(), AddNoteActivity.class);
        intent.putExtra("id", tripPlan.getRecordId());
        if (option == R.id.fab_attach_file) {
            intent.putExtra("sourcetype", ContentType.ATTACH_UNKNOWN);

        } else if (option == R.id.fab_attach_img) {
            intent.putExtra("sourcetype", ContentType.ATTACH_IMG);

        } else if (option == R.id.fab_hand_write) {

            intent.putExtra("sourcetype", ContentType.TEXT_INPUT);

        } else if (option == R.id.fab_take_camera) {

            intent.putExtra("sourcetype", ContentType.TAKECAMERA);

            // For a camera capture, the editor is told which file to read through the target_info
            // bundle.
            Bundle bundle = new Bundle(2);
            // These fields are set when the capture is launched from the 1001 result, and kept
            // across a recreation. The fallback only runs when they are unset, and then a new name
            // and directory are generated.
            if (targetFileName == null) {
                targetFileName = TripShareUtils.createImageFileName(currentCountry);
            }
            if (targetDir == null) {
                targetDir = TripShareUtils.getTripDirPath(tripPlan.getRecordId());
            }
            bundle.putString("target_filename", targetFileName);
            bundle.putString("target_dir", targetDir);

            intent.putExtra("target_info", bundle);

        }
        // A document or image URI picked under 2001 or 2002 is passed as the intent data. Camera
        // and handwriting pass none.
        if (data != null) {
            intent.setData(data);
        }
        startActivityForResult(intent, 9001);
    }

    /**
     * Turns the day difference between now and the start date into daysCount. Example with a 5-day
     * trip: diffDays 3 gives -3, and diffDays 0 gives day 1. diffDays -4 gives day 5. diffDays -5
     * gives 6, which is more than 5, so the count is 0 and the trip is over.
     */
    private void updateDaysCount(long tripDays, PlanData planData) {
        long diffDays = PlanUtils.daysBetweenMillis(PlanUtils.now(), planData.getStartDate().getTime());
        if (diffDays < 0 && (Math.abs(diffDays) + 1) > tripDays) {
            //days are exceeded of trip days.
            daysCount = 0;
        } else if (diffDays <= 0) {
            isDeparted = true;
            daysCount = (int) Math.abs(diffDays) + 1; //0이면 1days 이다. 0이 시작이므로 1이 된다.
        } else {
            isDeparted = false;
            daysCount = -(int) diffDays;
        }
        PlanUtils.logDebug("days count " + daysCount);

    }

    /**
     * Derives a main color and an accent color for each plan country from its flag bitmap, using
     * Palette.
     */
    private void loadCountryColors() {
        for (String c : tripPlan.getTags()) {
            try {
                Bitmap bitmap = UiUtils.loadFlagBitmap(this, c, AppConfig.getInstance().getCountry(c).flagName);
                if (bitmap == null) {
                    countryColors.put(c, null);
                } else {
                    Palette palette = Palette.from(bitmap).generate();
                    // The main color is the dark vibrant swatch, falling back to the dominant
                    // color and then to black. The accent is the vibrant swatch or black. If
                    // either ends up black, the pair is treated as unusable and null is stored.
                    int color = palette.getDarkVibrantColor(palette.getDominantColor(Color.BLACK));
                    int accent = palette.getVibrantColor(Color.BLACK);
                    if (color == Color.BLACK || accent == Color.BLACK) {
                        countryColors.put(c, null);
                    } else {
                        //set color here.
                        Pair pair = new Pair(color, accent);
                        countryColors.put(c, pair);
                    }
                }
            } catch (Exception ex) {
                countryColors.put(c, null);
            }
        }

    }

    /**
     * finish() removes this activity, so pressing back on the main screen does not return to a
     * plan that could not be loaded.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void removeCountryFlag(String countryCode) {
        View iconView = flagsLayout.findViewWithTag(countryCode);
        if (iconView != null) {
            flagsLayout.removeView(iconView);
        }
    }


    /**
     * Stores the section tag under current_fragment. onCreate, setupBottomNav and onBackPressed
     * read that key to restore or check the last section.
     */
    private void saveCurrentFragment(String fragmentTag) {

        SharedPreferences.Editor editor = PlanUtils.getPrefsEditor(this);
        editor.putString("current_fragment", fragmentTag);
        editor.apply();
    }

    /**
     * Maps a bottom tab to its section; the settings tab opens SettingActivity instead. Returning
     * true for every id keeps the tapped tab shown as selected.
     */
    private boolean onBottomMenuSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_day_plan) {
            showFragment(NavSection.DAYPLAN.key);
        } else if (id == R.id.nav_note) {
            showFragment(NavSection.NOTE.key);
        } else if (id == R.id.nav_expense) {
            showFragment(NavSection.EXPENSE.key);
        } else if (id == R.id.nav_travel_diary) {
            showFragment(NavSection.DIARY.key);
        } else if (id == R.id.nav_setting) {
            startActivity(new Intent(PlanningActivity.this, SettingActivity.class));
        } else if (id == R.id.nav_social) {
            showFragment(NavSection.SOCIAL.key);
        }
        return true;
    }


    private void setDateRangeText(TextView dateRangeText, PlanData plan) {
        dateRangeText.setText(PlanUtils.formatPlanDateRange(getApplicationContext(),plan));
    }

    /**
     * Any length of 1 or less, including 0, is shown with the singular string and the number 1.
     */
    private void setTripDayText(TextView view) {
        if (tripDays > 1) {
            view.setText(String.format(getString(R.string.days_trip), tripDays));
        } else {
            view.setText(String.format(getString(R.string.day_trip), 1));
        }
    }

    /**
     * Sets the day text, the icon and the global planning mode from the same day difference that
     * updateDaysCount uses. After the last day the icon is hidden and planning mode is turned off.
     * Otherwise planning mode is on, a trip in progress shows the airport icon and a future trip
     * shows the takeoff icon.
     */
    private void updateDayBadge(TextView accentText, ImageView iconImage, PlanData plan) {
        long diffDays = PlanUtils.daysBetweenMillis(PlanUtils.now(), plan.getStartDate().getTime());
        accentText.setText(PlanUtils.getDdayText(getApplicationContext(), diffDays, tripDays));
        if (diffDays < 0 && (Math.abs(diffDays) + 1) > tripDays) {
            //days are exceeded of trip days.
            iconImage.setVisibility(View.GONE);
            PlanUtils.setPlanningMode(getApplicationContext(), false);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            PlanUtils.setPlanningMode(getApplicationContext(), true);
            // Usage is logged from the start day (diffDays 0) onward, and never before it.
            if (diffDays < 0) {
                isDeparted = true;
                iconImage.setImageResource(R.drawable.ic_local_airport_white_24dp);
                logUsage();
            } else {
                isDeparted = false;
                iconImage.setImageResource(R.drawable.ic_flight_takeoff_white_24dp);
                if (diffDays == 0) {
                    logUsage();
                }
            }

        }

    }

    /**
     * Binds the drawer header for the plan. It assigns flagsLayout, which addCountryFlag,
     * removeCountryFlag and updateLocalTime all use, so it must run before any of them.
     */
    private void bindNavHeader(final PlanData plan) {
        TextView dateRangeText = navHeaderView.findViewById(R.id.nav_date_range_text);
        flagsLayout = navHeaderView.findViewById(R.id.navhead_linear_flags);

        final TextView accentText = navHeaderView.findViewById(R.id.nav_accent_text);
        TextView tripDayText = navHeaderView.findViewById(R.id.nav_trip_day);
        final ImageView iconImage = navHeaderView.findViewById(R.id.label_icon);
        // The overflow button gets a new popup listener tied to this plan.
        navHeaderView.findViewById(R.id.nav_header_more).setOnClickListener(new HeaderMoreClickListener(this, plan));
        setDateRangeText(dateRangeText, plan);
        setTripDayText(tripDayText);
        updateDayBadge(accentText, iconImage, plan);

        dateRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeTripDate(plan);
            }
        });
        if (plan != null) {
            // Existing flags are cleared first, so binding again does not duplicate them.
            flagsLayout.removeAllViews();
            for (String c : plan.getTags()) {
                addCountryFlag(c);
            }
        }
    }



    /**
     * Restores the tab for the saved section, then sets the icon colors and attaches the listener.
     */
    private void setupBottomNav() {

        SharedPreferences pref = PlanUtils.getPlanPrefs(PlanningActivity.this);
        String last = pref.getString("current_fragment", NavSection.DAYPLAN.key);
        // The checklist section has no tab of its own and selects the note tab. The selection is
        // made before the listener is attached, so it does not call showFragment; onCreate runs
        // showFragment later, once fragmentManager is assigned.
        if (last.equals(NavSection.DIARY.key)) {
            bottomNavView.setSelectedItemId(R.id.nav_travel_diary);
        } else if (last.equals(NavSection.CHECKLIST.key)) {
            bottomNavView.setSelectedItemId(R.id.nav_note);
        } else if (last.equals(NavSection.NOTE.key)) {
            bottomNavView.setSelectedItemId(R.id.nav_note);
        } else if (last.equals(NavSection.DAYPLAN.key)) {
            bottomNavView.setSelectedItemId(R.id.nav_day_plan);
        } else if (last.equals(NavSection.EXPENSE.key)) {
            bottomNavView.setSelectedItemId(R.id.nav_expense);
        }else if (last.equals(NavSection.SOCIAL.key)) {
            bottomNavView.setSelectedItemId(R.id.nav_social);
        }

        // Unchecked icons take the first color and checked ones the second.
        ColorStateList navigationIconColor = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#777777"),
                        Color.parseColor("#00BCD4")
                }
        );

        bottomNavView.setItemIconTintList(navigationIconColor);

        bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return onBottomMenuSelected(item);
            }
        });

    }

    /**
     * Fills one budget row from the budget amount (stored in getTimestamp) and the amount spent.
     * It then flips the row's usage tag so the row alternates between two displays.
     */
    private void bindBudgetItem(final View itemView, final NamedEvent budget, Double spent) {

        String currency = budget.getName();
        String symbol = Currency.getInstance(currency).getSymbol();
        if (spent == null) {
            spent = Double.valueOf(0);
        }

        ((TextView) itemView.findViewById(R.id.currency_code)).setText(currency);
        ((TextView) itemView.findViewById(R.id.budget)).setText(PlanUtils.formatCurrency(budget.getTimestamp(), currency));

        ((TextView) itemView.findViewById(R.id.currency_symbol)).setText(symbol);
        ((TextView) itemView.findViewById(R.id.expense)).setText(PlanUtils.formatCurrency(spent, currency));

        // The percent is truncated and capped at 100. For example, 850 spent of 1000 gives 85,
        // which is at least 80 and so uses the warning color.
        int percent = (int) ((spent / budget.getTimestamp()) * 100);

        //excess expense it just showing 100% and expense amount as minus values
        percent = percent > 100 ? 100 : percent;
        int currentThemeColor;
        TextView percentView = ((TextView) itemView.findViewById(R.id.percent));
        TextView usageView = ((TextView) itemView.findViewById(R.id.usage));
        percentView.setText(String.valueOf(percent) + "%");
        if (percent < 80) {
            currentThemeColor = getResources().getColor(R.color.budget_normal);
        } else {
            currentThemeColor = getResources().getColor(R.color.budget_warning);
        }

        percentView.setTextColor(currentThemeColor);
        usageView.setTextColor(currentThemeColor);
        usageView.setText(R.string.used);
        // A true tag means the last bind showed the percent used, so this bind shows the amount
        // left, which goes negative once spending passes the budget. Otherwise the tag is set so
        // the next bind switches.
        if (itemView.getTag(R.id.usage).equals(true)) {
            //show amount left
            itemView.setTag(R.id.usage, false);
            percentView.setText(PlanUtils.formatCurrency(budget.getTimestamp() - spent, currency));
            usageView.setText(R.string.left);

        } else {
            itemView.setTag(R.id.usage, true);
        }
    }

    /**
     * Refuses when plan.getPosition() is 10 or more. Otherwise it opens the add-country dialog,
     * whose callback adds the flag to the header and then records the country on the plan through
     * realm.
     */
    void showAddCountry(final PlanData plan) {
        if (plan.getPosition() >= 10) {
            UiUtils.showSnackbarWarning(navHeaderView, getString(R.string.error_makeplan_max_country), null);
        } else {
            BaseDialogFragment fragment = AddCountryDialogFragment.newInstance(plan.getRecordId());
            final ResultCallback cb = new ResultCallback<Country>() {
                @Override
                public void onResult(Country result) {
                    addCountryFlag(result.code);
                    //리스트에 추가해준다.
                    TripShareUtils.addCountry(realm, plan, result.code);
                }
            };
            fragment.setCallback(cb);
            fragment.show(fragmentManager, "addcountry");
        }

    }

    private void showExpenseStats(){
        //show stats dialog here
        FragmentManager fm = getSupportFragmentManager();
        // The tag check keeps repeated taps from stacking a second stats dialog.
        if(fm.findFragmentByTag("expense_stats")==null){
            StatisticsDialog fragment = StatisticsDialog.newInstance(tripPlan.getRecordId());
            fragment.show(fm, "expense_stats");
         }

    }


    /**
     * The dialog reports the new day count. tripDays is updated first because setTripDayText and
     * updateDayBadge read it.
     */
    void showChangeTripDate(final PlanData plan) {
        final TextView dateRangeText = navHeaderView.findViewById(R.id.nav_date_range_text);
        final TextView accentText = navHeaderView.findViewById(R.id.nav_accent_text);
        final TextView daytripText = navHeaderView.findViewById(R.id.nav_trip_day);
        final ImageView iconImage = navHeaderView.findViewById(R.id.label_icon);

        BaseDialogFragment fragment = PlanDateChangeFragment.newInstance(plan.getRecordId());
        final ResultCallback cb = new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                tripDays = result;
                setDateRangeText(dateRangeText, plan);
                setTripDayText(daytripText);
                updateDayBadge(accentText, iconImage, plan);
            }
        };
        fragment.setCallback(cb);
        fragment.show(fragmentManager, "plandatechange");
    }

    void showRemoveCountry(final PlanData plan) {
        // Refused while plan.getPosition() is below 2.
        if (plan.getPosition() < 2) {
            UiUtils.showSnackbarWarning(navHeaderView, getString(R.string.warning_message_can_not_remove_country), null);
        } else {
            BaseDialogFragment fragment = RemoveCountryDialogFragment.newInstance(plan.getRecordId());
            final ResultCallback cb = new ResultCallback<Country>() {
                @Override
                public void onResult(Country result) {
                    removeCountryFlag(result.code);
                    //리스트에서 제거한다.
                    TripShareUtils.removeCountry(realm, plan, result.code);
                    // Once the removal is recorded, if the removed country was the current one,
                    // the plan's first tag becomes current and is saved.
                    if (currentCountry.equals(result.code)) {
                        currentCountry = plan.getTags().get(0);
                        PlanUtils.saveCurrentPlanCountry(getApplicationContext(), currentCountry);
                    }
                }
            };
            fragment.setCallback(cb);
            fragment.show(fragmentManager, "removecountry");
        }

    }

    /**
     * Writes the country's current hour, minute and weekday in its own time zone. With no view
     * given, the flag is looked up by its tag. A country with no flag shown, or with an empty zone
     * id, is skipped.
     */
    @SuppressLint("SimpleDateFormat")
    private void updateLocalTime(@NonNull String tagCountryCode, @Nullable View countryIconView) {
        if (countryIconView == null) {
            countryIconView = flagsLayout.findViewWithTag(tagCountryCode);
        }
        if (countryIconView != null) {
            try {
                String tzIso = AppConfig.getInstance().getCountry(tagCountryCode).timezone;
                if (!TextUtils.isEmpty(tzIso)) {
                    TextView timeView = countryIconView.findViewById(R.id.nav_local_time);
                    TimeZone tz = TimeZone.getTimeZone(tzIso);
                    DateFormat timeFormat = new SimpleDateFormat("HH:mm EEE");
                    timeFormat.setTimeZone(tz);
                    // The region is the part after the first slash, with underscores dropped, so
                    // America/New_York shows NewYork. A zone id without a slash throws, and the
                    // catch logs it.
                    String regionName = tzIso.split("/")[1];
                    timeView.setText(timeFormat.format(new Date()) + " - " + regionName.replace("_", "") + " TZ.");
                }
            } catch (Exception e) {
                PlanUtils.logException(null, e);
            }
        }
    }

    /**
     * Reads the platform's status bar height resource and returns 0 when it is not found. onCreate
     * uses it to pad the top of the header.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }


    /**
     * Switches the content container to a section. The tag must match a NavSection constant name,
     * ignoring case, or valueOf throws. A new fragment is created, swapped in and saved as current
     * only when none with that tag exists; the title and the floating button are updated either
     * way.
     */
    public void showFragment(String fragmentTag) {
        NavSection section = NavSection.valueOf(fragmentTag.toUpperCase());
        BaseFragment fragment;
        if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
            fragment = null;

            if (fragmentTag.equals(NavSection.DAYPLAN.key)) {
                fragment = DayPlanFragment.newInstance(tripPlan.getRecordId());
            } else if (fragmentTag.equals(NavSection.NOTE.key)) {
                fragment = NoteListFragment.newInstance(tripPlan.getRecordId());
            } else if (fragmentTag.equals(NavSection.CHECKLIST.key)) {
                fragment = ChecklistFragment.newInstance(tripPlan.getRecordId());
            } else if (fragmentTag.equals(NavSection.EXPENSE.key)) {
                fragment = ParentFragment.newInstance(tripPlan.getRecordId());
            }else if (fragmentTag.equals(NavSection.DIARY.key)) {
                fragment = DiaryListFragment.newInstance(tripPlan.getRecordId());
            }else if (fragmentTag.equals(NavSection.SOCIAL.key)) {
                fragment = SocialFragment.newInstance(tripPlan.getRecordId());
            }

            if (fragment != null) {
                // replace removes the previous section's fragment from the container, so the
                // floating button handler can tell the active section by which tag it finds.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, fragmentTag).commit();

            }
            //fragment 이동 시 마다 보여줘야할 새션을 저장하면서 이동한다.
            saveCurrentFragment(fragmentTag);

        }

        //set next title
        setTitle(getString(section.titleRes));
        // The section's flagged value decides whether the floating button is offered.
        if (section.flagged) {
            floatingButton.show();
        } else {
            floatingButton.hide();
        }
    }

    /**
     * Request codes chain the note flow: 1001 returns the chooser's pick, 2001 and 2002 return
     * picked files or images, and 3001 returns from the camera. 9002, 9003 and 11001 refresh the
     * diary, day-plan and expense fragments on success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            //requested floating activity
            floatingButton.show();
            if (data != null) {
                int dataResult = data.getIntExtra(FlaotingIconActivity.EXTRA_KEY, 0);
                if (dataResult == R.id.fab_hand_write) {
                    startNoteActivity(R.id.fab_hand_write, null);
                } else if (dataResult == R.id.fab_attach_file) {
                    //check fallout
                    if (PlanUtils.isSamsung() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
                        intent.putExtra("CONTENT_TYPE", "*/*");
                        startActivityForResult(intent, 2003);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(intent, 2001);
                    }
                } else if (dataResult == R.id.fab_attach_img) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*"); //or video/* or */*
                    startActivityForResult(intent, 2002);
                } else if (dataResult == R.id.fab_take_camera) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Create the File where the photo should go
                    targetDir = TripShareUtils.getTripDirPath(tripPlan.getRecordId());
                    targetFileName = TripShareUtils.createImageFileName(currentCountry);
                    PlanUtils.logDebug(targetFileName);
                    File outputFile = new File(targetDir, targetFileName);
                    // Write permission on the file URI lets the camera app save the photo into it.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, TripShareUtils.getFileUri(this, outputFile));
                    startActivityForResult(takePictureIntent, 3001);

                }
            }
        } else if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                startNoteActivity(R.id.fab_attach_file, data.getData());
            }
        } else if (requestCode == 2003) {
            // no action
        } else if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                startNoteActivity(R.id.fab_attach_img, data.getData());
            }
        } else if (requestCode == 3001) {
            //start save activity here
            if (resultCode == RESULT_OK) {
                // startNoteActivity reuses the stored name and directory, since both are set by
                // now.
                startNoteActivity(R.id.fab_take_camera, null);
            } else {
                //대부분의 경우 file이 이미 생성되었으므로, 지워주자.
                if (!TextUtils.isEmpty(targetDir) && !TextUtils.isEmpty(targetFileName)) {
                    File file = new File(targetDir, targetFileName);
                    file.delete();
                }
            }
        } else if (requestCode == 9001) {
            // no action
        } else if (requestCode == 9002) {
            if (resultCode == RESULT_OK) {
                DiaryListFragment fragment = (DiaryListFragment) fragmentManager.findFragmentByTag(NavSection.DIARY.key);
                fragment.refreshAdapter();
            }
        } else if (requestCode == 9003) {
            if (resultCode == RESULT_OK) {
                DayPlanFragment fragment = (DayPlanFragment) fragmentManager.findFragmentByTag(NavSection.DAYPLAN.key);
               fragment.refreshData();
            }
        }else if (requestCode == 11001) {
            if (resultCode == RESULT_OK) {
                ParentFragment fragment = (ParentFragment) fragmentManager.findFragmentByTag(NavSection.EXPENSE.key);
                fragment.refreshData();
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise the first press only shows a warning. A second
     * press while the warning shows leaves the activity, first showing any loaded interstitial to
     * non-premium users.
     */
    @Override
    public void onBackPressed() {
        final SharedPreferences pref = PlanUtils.getPlanPrefs(this);
        final String current = pref.getString("current_fragment", NavSection.DAYPLAN.key);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (backPressedOnce) {
            if (!BillingManager.getInstance().hasPremiumPurchase()) {
                try {
                    if (interstitialAd != null) {
                        interstitialAd.show(this);
                    }
                } catch (Exception e) {
                    PlanUtils.logErrorEvent(e.getMessage() + " admob fail");
                }
            }
            super.onBackPressed();
        } else {

            // let SocialFragment handle the back press first
            if (NavSection.SOCIAL.key.equals(current)) {
                SocialFragment sf = (SocialFragment) fragmentManager.findFragmentByTag(NavSection.SOCIAL.key);
                // The social section may handle the press itself, in which case no warning and no
                // exit follow.
                if(sf!=null) if (sf.handleBackPress()) return;
            }
            backPressedOnce = true;
            UiUtils.showSnackbarWarning(drawerLayout, getString(R.string.warning_message_backpress_once_more), new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    backPressedOnce = false;
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this activity; its result must find the file it was given.
        outState.putString("target_dir", targetDir);
        outState.putString("target_filename", targetFileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture fields are restored first, so a camera result delivered after recreation
        // finds its file.
        if (savedInstanceState != null) {
            targetDir = savedInstanceState.getString("target_dir");
            targetFileName = savedInstanceState.getString("target_filename");
        }
        // Method tracing wraps the setup in dev mode and is stopped further down.
        if (PlanUtils.isDevMode()) {
            Debug.startMethodTracing("/sdcard/savetrip_planning");
        }
        setContentView(R.layout.activity_planning);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavView = (BottomNavigationView) findViewById(R.id.bottomNavView);
        navigationView = findViewById(R.id.nav_view);
        navHeaderView = (ViewGroup) navigationView.getHeaderView(0);
        budgetContainer = navHeaderView.findViewById(R.id.budget_container);
        cashText = navHeaderView.findViewById(R.id.cashtext);
        totalAmountText = navHeaderView.findViewById(R.id.totalAmount);
        expenseNavHeader = navHeaderView.findViewById(R.id.navheader_expense);
        currencyButton = navHeaderView.findViewById(R.id.staticButton);
        budgetSetting = navHeaderView.findViewById(R.id.exp_setting);
        setSupportActionBar(toolbar);
        navHeaderView.findViewById(R.id.headertop).setPadding(0, getStatusBarHeight(), 0, 0);

        Intent intent = getIntent();
        //id가 0일경우는 오랜만에 들어왔을 경우다.
        //만약 0이 아닌경우는 새롭게 add되었으므로 Navigation을 열어준다.
        long id = intent.getLongExtra("id", 0);
        // A nonzero id makes that plan the saved current plan, with its first country as current,
        // and opens the drawer.
        if (id != 0) {
            tripPlan = TripShareUtils.findTrip(realm, id);
            if (tripPlan == null) {
                // Returning right after goToMain keeps the rest of the setup from using a null
                // plan.
                goToMain();
                return;
            }
            // store the plan and its first country as current
            SharedPreferences.Editor editor = PlanUtils.getPrefsEditor(this);
            editor.putLong("current_plan_id", tripPlan.getRecordId());
            currentCountry = tripPlan.getTags().get(0);
            editor.putString("current_plan_country", currentCountry);
            editor.apply();
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            // Normal
            long planId = PlanUtils.getPlanPrefs(this).getLong("current_plan_id", 0);
            tripPlan = TripShareUtils.findTrip(realm, planId);
            if (tripPlan == null) {
                goToMain();
                return;
            }
            // The saved country becomes current, or the plan's first tag if none is saved.
            currentCountry = PlanUtils.getPlanPrefs(this).getString("current_plan_country", tripPlan.getTags().get(0));
        }

        // tripDays must be set before updateDaysCount, and daysCount before the affiliate setup
        // that receives it.
        tripDays = PlanUtils.getPlanDayCount(tripPlan);

        if (PlanUtils.getPlanPrefs(this).getBoolean("countrycolor", true)) {
            loadCountryColors();
        }

        updateDaysCount(tripDays, tripPlan);
        AffiliateAds.getInstance().setup(getApplicationContext(), daysCount, tripPlan, realm);
        analytics.setUserProperty("trip_cc", currentCountry);
        analytics.setUserProperty("trip_duration", String.valueOf(tripDays));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // On close, the expense header visibility is synced again and each section fragment
            // that exists is refreshed, so changes made from the drawer show up.
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                //refresh here prievious fragment
                boolean firstBudget = PlanUtils.getPlanPrefs(PlanningActivity.this).getBoolean("totalexpense", true);
                expenseNavHeader.setVisibility(firstBudget ? View.GONE : View.VISIBLE);
                DayPlanFragment dayPlan = (DayPlanFragment) fragmentManager.findFragmentByTag(NavSection.DAYPLAN.key);
                if (dayPlan != null) {
                    dayPlan.refreshData();
                }

                DiaryListFragment diary = (DiaryListFragment) fragmentManager.findFragmentByTag(NavSection.DIARY.key);
                if (diary != null) {
                    diary.refreshAdapter();
                }

                ParentFragment parent = (ParentFragment) fragmentManager.findFragmentByTag(NavSection.EXPENSE.key);
                if (parent != null) {
                    parent.refreshData();
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                //update local time
                for (String country : tripPlan.getTags()) {
                    updateLocalTime(country, null);
                }

                //need to update expense view attached on navigation header.
                boolean firstBudget = PlanUtils.getPlanPrefs(PlanningActivity.this).getBoolean("totalexpense", true);
                expenseNavHeader.setVisibility(firstBudget ? View.GONE : View.VISIBLE);
                if (!firstBudget) {
                    refreshBudget();
                }

            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setupBottomNav();
        floatingButton = findViewById(R.id.fab);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button acts on whichever section fragment exists: expense entry, or the note
                // chooser.
                if (fragmentManager.findFragmentByTag(NavSection.EXPENSE.key) != null) {
                    // Without an exchange rate date, expense entry is blocked. When the warning
                    // snackbar is dismissed, the exchange rate setting opens.
                    if (tripPlan.getCurrencyGetDate() == null) {
                        UiUtils.showSnackbarWarning(view, getString(R.string.warning_message_exchange_rate_setting_first), new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                                ParentFragment fragment = (ParentFragment) fragmentManager.findFragmentByTag(NavSection.EXPENSE.key);
                                if (fragment != null) {
                                    fragment.showExchangeRateSetting();
                                }

                            }
                        });
                        floatingButton.show();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), AddExpenseActivity.class);
                        intent.putExtra("id", tripPlan.getRecordId());
                        startActivityForResult(intent, 11001);
                    }

                } else if (fragmentManager.findFragmentByTag(NavSection.NOTE.key) != null) {
                    // The chooser opens only after the hide animation ends, and the 1001 result
                    // shows the button again.
                    floatingButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                        @Override
                        public void onHidden(FloatingActionButton fab) {
                            super.onHidden(fab);
                            Intent intentblock = new Intent(getApplicationContext(), FlaotingIconActivity.class);
                            startActivityForResult(intentblock, 1001);
                        }
                    });

                }
            }

        });
        // fragmentManager must be assigned before showFragment, which uses it.
        fragmentManager = getSupportFragmentManager();
        String lastFragmentTag = PlanUtils.getPlanPrefs(this).getString("current_fragment", NavSection.DAYPLAN.key);
        PlanUtils.logDebug("current fragment:" + lastFragmentTag);
        showFragment(lastFragmentTag);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setItemBackgroundResource(R.drawable.navi_item_background_selector);
        //call order matter
        bindNavHeader(tripPlan);
        if (AffiliateAds.getInstance().isEnabled(this)) {
            try {
                adSpecs = AffiliateAds.getInstance().getAdSpecs(this, tripPlan.getRecordId());
                if (adSpecs != null) {
                    int displayCount = AffiliateAds.getInstance().getDisplayCount();
                    // A display count of 0 adds every spec. Otherwise the specs are shuffled and
                    // the first displayCount of them added. Items use group 1300 and id 1300 plus
                    // their index, so three specs get ids 1300 to 1302.
                    if (displayCount == 0) {
                        int index = 0;
                        for (AdSpec spec : adSpecs) {
                            navigationView.getMenu().add(1300, index + 1300, AffiliateAds.priority, spec.getTitle());
                            index++;
                        }
                    } else {
                        Collections.shuffle(adSpecs);
                        for (int i = 0; i < displayCount; i++) {
                            navigationView.getMenu().add(1300, i + 1300, AffiliateAds.priority, adSpecs.get(i).getTitle());
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure here is reported and leaves the drawer without ad items.
                PlanUtils.logExceptionAndReport("ad", e, "ad present fail", true);
            }
        }
        PlanUtils.setAddNoteEnabled(this, true);

        // initialize expense header visibility
        boolean firstBudget = PlanUtils.getPlanPrefs(this).getBoolean("totalexpense", true);
        expenseNavHeader.setVisibility(firstBudget ? View.GONE : View.VISIBLE);
        if (!firstBudget) {
            refreshBudget();
        }
        currencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpenseStats();
            }
        });
        // The budget setting button hides the header summary by setting totalexpense, then opens
        // the expense section and closes the drawer.
        budgetSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanUtils.getPrefsEditor(v.getContext())
                        .putBoolean("totalexpense", true)
                        .apply();

                showFragment(NavSection.EXPENSE.key);
                drawerLayout.closeDrawer(GravityCompat.START);


            }
        });
        setStatusBarColor(R.color.fragment_background);

        // The interstitial is only preloaded here; onBackPressed shows it when the user leaves.
        if (shouldShowFullAd()) {
            try {
                AdRequest adRequest = AdsInitializer.createAdRequest(this);
                InterstitialAd.load(this,getString(R.string.full_ad_unit_id_fullscreen), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The loaded ad is kept in the field. If loading fails, the field stays
                        // null and nothing is shown on exit.
                        PlanningActivity.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        PlanUtils.logDebug("full ad load failed");
                    }
                });
            } catch (Exception e) {
                PlanUtils.logErrorEvent(e.getMessage() + " admob fail");
            }
        }

        // A persistent notification is shown only when quick control is enabled and the plan is
        // active.
        if (NotificationHelper.isQuickControlEnabled(this) && PlanUtils.isPlanActive(tripPlan)) {
            NotificationHelper.askPermission(this);
            NotificationHelper.showNotification(this, tripPlan);
        }

        if (PlanUtils.isDevMode()) {
            Debug.stopMethodTracing();
        }




        //savewin ad.
        View adView = findViewById(R.id.savewinead);
        //show only korea
        String localLan = Locale.getDefault().getISO3Language();
        PlanUtils.logDebugTagged("lona",localLan);
        // The ad view is made visible only for a Korean-language default locale without premium;
        // otherwise it keeps its visibility from the layout.
        boolean kor = "kor".equalsIgnoreCase(localLan);
        if(kor && !BillingManager.getInstance().hasPremiumPurchase()) {
            adView.setVisibility(View.VISIBLE);
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.savewine")));
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Automatic backup runs with the activity's realm before the superclass teardown.
        BackupFileUtil.autoBackup(getApplicationContext(), realm);
        super.onDestroy();
    }

    /**
     * Settings, data management and home return at once and leave the drawer as it is. Other items
     * fall through to the ad check and close the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_setting) {
            Intent intent = new Intent(PlanningActivity.this, SettingActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_managedata) {
            DataManagerActivity.start(this, tripPlan.getRecordId());
            return true;
        } else if (id == R.id.nav_go_home) {
            PlanUtils.goToMainActivity(this);
            return true;
        } else if (id == R.id.nav_premium) {
            BillingManager.getInstance().openPurchaseActivity(this);
        } else if (id == R.id.nav_review) {
            PlanUtils.openPlayStore(this);
        }
        // Ad items are recognised by group 1300. Subtracting 1300 from the id gives the index into
        // adSpecs, which is in the same, possibly shuffled, order the items were added.
        if (item.getGroupId() == 1300 && adSpecs != null && adSpecs.size() > 0) {
            id = id - 1300;
            AffiliateAds.getInstance().openAd(this, adSpecs.get(id).getId());
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
