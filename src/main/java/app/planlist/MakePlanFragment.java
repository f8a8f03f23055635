/*
 * Builds a new trip plan from a screen that has a date-range calendar and per-region grids of
 * selectable country cells. Country cells are loaded off the main thread by loadCountryViews. The
 * category-5 countries load once the first layout gives the grid width, and the category-4
 * countries of a region group load when its show-all button is pressed. Taps on cells fill
 * selectedCountries, up to ten codes, and each calendar pick refreshes selectedDates and the date
 * labels. createPlan checks both lists, then writes the PlanData, its per-day and checklist
 * records through saveItinerary, the current-plan preferences and PlanUtils events.
 */
package app.planlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.home.MainActivity;

import app.checklist.ChecklistFragment;
import app.data.AppConfig;
import app.data.Country;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.UserProfile;
import app.ui.BaseFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

import rx.Observable;
import rx.Subscription;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MakePlanFragment extends BaseFragment implements View.OnClickListener {
    private ScrollView scrollView;

    private TextView dayText;
    private TextView dayCountText;

    /**
     * Replaced with the calendar's current selection after each pick; its first and last entries
     * are taken as the trip's start and end days.
     */
    private List<Date> selectedDates;
    /**
     * Country codes in tap order; created in onCreateView and kept at ten or fewer by the cell
     * click handler.
     */
    private List<String> selectedCountries;
    private LayoutInflater inflater;
    /**
     * Pixel width given to each country cell, half of eastEuropeGrid's width; it is zero until the
     * first layout pass sets it.
     */
    private int itemWidth;

    private GridLayout eastEuropeGrid;
    private GridLayout westEuropeGrid;
    private GridLayout northEuropeGrid;
    private GridLayout southEuropeGrid;

    private GridLayout eastAsiaGrid;
    private GridLayout southCentralAsiaGrid;
    private GridLayout southeastAsiaGrid;
    private GridLayout westCentralAsiaGrid;

    private GridLayout northAmericaGrid;
    private GridLayout southAmericaGrid;
    private GridLayout centralAmericaGrid;

    private GridLayout oceaniaGrid;

    private GridLayout caribbeanGrid;

    private GridLayout africaGrid;

    private CompositeSubscription countrySubscription = new CompositeSubscription();

    public static MakePlanFragment newInstance() {
        return new MakePlanFragment();
    }

    /**
     * Stores the new plan as the current one.
     *
     * @param planId our new plan id
     */
    private void savePlanPreferences(long planId) {
        // commit() writes synchronously, so the values are stored before createPlan goes on; the
        // country stored is the first code in selectedCountries, which createPlan has already
        // checked is not empty.
        SharedPreferences.Editor prefs = PlanUtils.getPrefsEditor(getContext());
        prefs.putLong("current_plan_id", planId);
        prefs.putString("current_plan_country", selectedCountries.iterator().next());
        prefs.putBoolean("is_planning_mode", true);
        prefs.commit();
    }

    /**
     * Writes one DatedEntry and one DateRecord per selected date in a first transaction, then the
     * plan's checklist entries (UserProfile records) in a second. The ids of each class start at
     * TripShareUtils.nextId and rise by one per object. Sequence numbers start at 1, so three
     * dates give sequences 1, 2 and 3 on both record kinds.
     */
    private void saveItinerary(PlanData plan) {
        realm.beginTransaction();
        long id = TripShareUtils.nextId(realm, DatedEntry.class, "id");
        long did = TripShareUtils.nextId(realm, DateRecord.class, "id");
        int sequence = 0;
        for (Iterator<Date> iterator = selectedDates.iterator(); iterator.hasNext(); ) {
            Date date = iterator.next();

            DatedEntry itinerary = realm.createObject(DatedEntry.class, id++);
            itinerary.setPlanIdValue(plan.getRecordId());
            itinerary.setSequenceValue(++sequence);
            itinerary.setDate(date);

            DateRecord dateRecord = realm.createObject(DateRecord.class, did++);
            dateRecord.setPlanIdValue(plan.getRecordId());
            dateRecord.setSequenceValue(sequence);
            dateRecord.setDate(date);
            // A day gets a country code only on single-country trips; with several countries the
            // code is left unset.
            if (selectedCountries.size() == 1) {
                dateRecord.setCodeValue(selectedCountries.get(0));
            }
        }
        realm.commitTransaction();

        // copy the entries of the previous plan if any, otherwise add the default one
        RealmQuery<PlanData> query = realm.where(PlanData.class);
        // Plans are ordered by start date, latest first, and the first one other than the new plan
        // supplies the rules to copy.
        RealmResults<PlanData> results = query.findAll().sort(
                new String[]{"startYear", "startMonth", "startDay"},
                new Sort[]{Sort.DESCENDING, Sort.DESCENDING, Sort.DESCENDING});
        ArrayList<Pair<String, String>> chkRules = new ArrayList<>();
        // The new plan was committed in createPlan before this runs, so it is in the results, and
        // a size of two or more means an earlier plan exists.
        if (results != null && results.size() >= 2) {
            // If the new plan sorts first, the next plan is used, otherwise the first. Example:
            // plans starting in June and March plus a new one in August sort August, June, March,
            // so index 1, the June plan, is used.
            PlanData lastPlan = results.get(results.get(0).getRecordId() == plan.getRecordId() ? 1 : 0);
            RealmQuery<UserProfile> rulesQuery = realm.where(UserProfile.class);
            RealmResults<UserProfile> rulesResults = rulesQuery.equalTo("planId", lastPlan.getRecordId()).findAll();
            for (UserProfile rule : rulesResults) {
                // Only the email and tag values are copied; the new records get fresh ids and a
                // cleared done flag below.
                chkRules.add(new Pair(rule.getEmail(), rule.getTag()));
            }

        } else {
            // With no earlier plan, a single default entry keyed "passport" with the checklist's
            // default tag is added.
            chkRules.add(new Pair("passport", ChecklistFragment.getDefaultTag()));
        }
        realm.beginTransaction();
        // Ids continue from nextId, and every entry, copied or default, starts as not done.
        long rid = TripShareUtils.nextId(realm, UserProfile.class, "id");
        for (Pair<String, String> rule : chkRules) {
            UserProfile record = realm.createObject(UserProfile.class, rid++);
            record.setEmailValue(rule.first);
            record.setTagValue(rule.second);
            record.setPlanIdValue(plan.getRecordId());
            record.setDoneValue(false);
        }
        realm.commitTransaction();
    }

    /**
     * Returns a String error message when the input is incomplete, otherwise the saved PlanData,
     * so callers must check the returned type. Example: with no dates picked it returns the
     * abnormal-date message and writes nothing; with no country picked it also scrolls to the y
     * offset equal to nestedContainer's height before returning the country message.
     */
    public Object createPlan() {
        String msg;
        if (selectedDates != null && selectedDates.isEmpty()) {
            msg = getString(R.string.error_makeplan_abnormal_date);
            return msg;
        }
        if (selectedCountries != null && selectedCountries.isEmpty()) {
            View nestedContainer = scrollView.findViewById(R.id.nestedContainer);
            int scrollHeight = nestedContainer.getHeight();
            scrollView.smoothScrollTo(0, scrollHeight);
            msg = getString(R.string.error_makeplan_country);
            return msg;
        }

        // The current time from PlanUtils.now() becomes the plan's primary key, its storage folder
        // name and the stored current_plan_id.
        long pid = PlanUtils.now();
        realm.beginTransaction();
        PlanData plan = realm.createObject(PlanData.class, pid);

        // date
        plan.changeStartDate(selectedDates.get(0));

        Date endDate = selectedDates.get(selectedDates.size() - 1);
        long endTime = endDate.getTime();
        // one second past the start of the last day
        endTime += 1000;
        endDate.setTime(endTime);
        plan.changeEndDate(endDate);

        // country
        plan.changePosition(selectedCountries.size());
        plan.changeCompleted(false);
        plan.changeCurrencyCode(TripShareUtils.joinSemicolonList(selectedCountries));

        // The notes field receives the device's local currency code from PlanUtils.
        String localCurrency = PlanUtils.getLocalCurrencyCode(getContext());
        plan.changeNotes(localCurrency);
        realm.commitTransaction();

        // create a directory for the new plan
        File targetDir = new File(AppConfig.getInstance().getStorageDir() + "/" + plan.getRecordId());
        // If mkdir fails, mkdirs is tried, which also creates missing parent folders; if both
        // fail, only an error event is logged and plan creation continues.
        if (!targetDir.mkdir() && !targetDir.mkdirs()) {
            PlanUtils.logErrorEvent("make plan make target dir fail:" + targetDir.getAbsolutePath());
        }

        // The plan row must already be committed here, because saveItinerary finds the new plan
        // among all plans in order to pick the previous one.
        saveItinerary(plan);
        savePlanPreferences(pid);
        UiUtils.resetTodayFlags(getContext());

        PlanUtils.sendEventWithLabel("newtrip", "country_code", plan.getCurrencyCode());
        PlanUtils.sendEvent("newtrip", "country_num", plan.getPosition());
        PlanUtils.sendEvent("newtrip", "duration", selectedDates.size());
        // The value is the number of days from now until the trip start, computed by
        // PlanUtils.daysBetweenMillis.
        PlanUtils.sendEventWithValue("newtrip", "dday", PlanUtils.daysBetweenMillis(PlanUtils.now(), plan.getStartDate().getTime()));
        int ordinal = 1;
        // One event per country, labelled Country_1, Country_2 and so on in selection order.
        for (Iterator<String> iterator = selectedCountries.iterator(); iterator.hasNext(); ) {
            String code = iterator.next();
            PlanUtils.sendEventWithLabel("newtrip", "Country_" + ordinal, code);
            ordinal += 1;
        }

        return plan;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_make_plan, container, false);
        dayText = scrollView.findViewById(R.id.trip_day);
        dayCountText = scrollView.findViewById(R.id.trip_day_count);

        eastEuropeGrid = (GridLayout) scrollView.findViewById(R.id.est_eur_grid);
        westEuropeGrid = (GridLayout) scrollView.findViewById(R.id.wst_eur_grid);
        northEuropeGrid = (GridLayout) scrollView.findViewById(R.id.nor_eur_grid);
        southEuropeGrid = (GridLayout) scrollView.findViewById(R.id.sou_eur_grid);

        eastAsiaGrid = (GridLayout) scrollView.findViewById(R.id.est_asa_grid);
        southCentralAsiaGrid = (GridLayout) scrollView.findViewById(R.id.soucen_asa_grid);
        southeastAsiaGrid = (GridLayout) scrollView.findViewById(R.id.souest_asa_grid);
        westCentralAsiaGrid = (GridLayout) scrollView.findViewById(R.id.wesmid_asa_grid);

        northAmericaGrid = (GridLayout) scrollView.findViewById(R.id.nor_ame_grid);
        southAmericaGrid = (GridLayout) scrollView.findViewById(R.id.sou_ame_grid);
        centralAmericaGrid = (GridLayout) scrollView.findViewById(R.id.cen_ame_grid);
        oceaniaGrid = (GridLayout) scrollView.findViewById(R.id.ocenania_grid);

        caribbeanGrid = (GridLayout) scrollView.findViewById(R.id.caribbean_grid);

        africaGrid = (GridLayout) scrollView.findViewById(R.id.africa_grid);

        // The calendar accepts dates from 20 years before today up to 5 years after.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 5);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -20);

        final CalendarPickerView calendarView = scrollView.findViewById(R.id.calendar_view);
        Date today = new Date();

        calendarView.init(lastYear.getTime(), nextYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        // Today starts selected, so before any tap selectedDates holds one date and the labels
        // show a one-day trip.
        calendarView.selectDate(today);
        selectedDates = calendarView.getSelectedDates();

        updateDateText();

        CalendarCellDecorator selectorDecorator = new CalendarCellDecorator() {
            @Override
            public void decorate(CalendarCellView calendarCellView, Date date) {
                // Every cell gets the same selector background; the date is not consulted.
                calendarCellView.setBackgroundResource(R.drawable.calender_bg_custom_selector);
            }
        };
        calendarView.setDecorators(Arrays.asList(selectorDecorator));

        // After each pick the whole selection is read again from the calendar, not built from the
        // single date passed in; unselection is ignored.
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                selectedDates = calendarView.getSelectedDates();
                updateDateText();
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });

        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            calendarView.setNestedScrollingEnabled(true);
        }

        scrollView.findViewById(R.id.all_africa_btn).setOnClickListener(this);
        scrollView.findViewById(R.id.all_america_btn).setOnClickListener(this);
        scrollView.findViewById(R.id.all_asia_btn).setOnClickListener(this);
        scrollView.findViewById(R.id.all_caribean_btn).setOnClickListener(this);
        scrollView.findViewById((R.id.all_europe_btn)).setOnClickListener(this);
        scrollView.findViewById((R.id.all_oceania_btn)).setOnClickListener(this);

        // Initial capacity 10 matches the ten-country limit in the cell click handler.
        selectedCountries = new ArrayList<String>(10);
        // Country cells need itemWidth, which is known only after the grids are laid out, so the
        // first load waits for the first global layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not start the load again.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                itemWidth = eastEuropeGrid.getWidth() / 2;
                // First load: category-5 countries of every region, since regions is null.
                countrySubscription.add(loadCountryViews(5, null));
            }
        });

        return scrollView;
    }

    /**
     * Shows the prompt when no date is picked; otherwise it shows the range from the first to the
     * last date, with one millisecond added to the end time before formatting, and a count with a
     * singular or plural unit. Example: three dates show "3" followed by the days string.
     */
    private void updateDateText() {
        if (selectedDates.size() == 0) {
            dayText.setText(getString(R.string.select_date));
        } else {
            Context context = getContext();
            long startTime = selectedDates.get(0).getTime();
            long endTime = selectedDates.get(selectedDates.size() - 1).getTime();
            String dateString = PlanUtils.formatDateRange(context, startTime, endTime + 1);
            dayText.setText(dateString);
            if (selectedDates.size() == 1) {
                dayCountText.setText(selectedDates.size() + " " + getString(R.string.day));
            } else {
                dayCountText.setText(selectedDates.size() + " " + getString(R.string.days));
            }
        }
    }

    /**
     * Maps each show-all button to its set of region codes, then hides the button so it can be
     * used only once, and loads the category-4 countries of those regions. An id not listed leaves
     * the set empty, so the filter lets no country through.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        HashSet<Integer> regions = new HashSet<Integer>();

        switch (id) {
            case R.id.all_europe_btn:
                regions.add(5001);
                regions.add(5002);
                regions.add(5003);
                regions.add(5004);

                PlanUtils.sendEventWithLabel("newtrip", "allcountry", "Europe");
                break;
            case R.id.all_asia_btn:
                regions.add(4002);
                regions.add(4003);
                regions.add(4001);
                regions.add(4004);
                regions.add(4006);
                regions.add(4005);

                PlanUtils.sendEventWithLabel("newtrip", "allcountry", "Asia");
                break;

            case R.id.all_africa_btn:
                regions.add(1001);
                regions.add(1002);
                regions.add(1003);
                regions.add(1004);
                regions.add(1005);

                PlanUtils.sendEventWithLabel("newtrip", "allcountry", "Africa");
                break;

            case R.id.all_america_btn:
                regions.add(3001);
                regions.add(3003);
                regions.add(3002);

                PlanUtils.sendEventWithLabel("newtrip", "allcountry", "America");
                break;

            case R.id.all_oceania_btn:
                regions.add(6001);
                regions.add(6002);
                regions.add(6003);
                regions.add(6004);

                PlanUtils.sendEventWithLabel("newtrip", "allcountry", "Oceania");
                break;

            case R.id.all_caribean_btn:
                regions.add(2000);

                PlanUtils.sendEventWithLabel("newtrip", "allcountry", "Caribbean");
                break;
        }
        view.setVisibility(View.GONE);

        // Every load is kept here, so onDestroy stops them all.
        countrySubscription.add(loadCountryViews(4, regions));
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops pending loads, so no cell is added to the grids after the fragment
        // is destroyed.
        if (countrySubscription != null) {
            countrySubscription.unsubscribe();
        }

        super.onDestroy();
    }

    /**
     * Returns the grid for a country's region code. 4003 and 4006 share the south-central Asia
     * grid, and the Oceania and Africa codes each share one grid. A code with no case returns
     * null, and the subscriber then skips that item.
     */
    private GridLayout gridForRegion(int region) {
        GridLayout grid = null;

        switch (region) {
            case 5004:
                grid = this.westEuropeGrid;
                break;
            case 5001:
                grid = this.eastEuropeGrid;
                break;
            case 5002:
                grid = this.northEuropeGrid;
                break;
            case 5003:
                grid = this.southEuropeGrid;
                break;

            case 4003:
            case 4006:
                grid = this.southCentralAsiaGrid;
                break;
            case 4001:
                grid = this.eastAsiaGrid;
                break;
            case 4005:
                grid = this.westCentralAsiaGrid;
                break;
            case 4004:
                grid = this.southeastAsiaGrid;
                break;

            case 3003:
                grid = this.northAmericaGrid;
                break;
            case 3001:
                grid = this.centralAmericaGrid;
                break;
            case 3002:
                grid = this.southAmericaGrid;
                break;

            case 6001:
            case 6002:
            case 6003:
            case 6004:
                grid = this.oceaniaGrid;
                break;

            case 2000:
                grid = this.caribbeanGrid;
                break;

            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                grid = this.africaGrid;
                break;
        }
        return grid;
    }

    /**
     * Loads the countries of the given category into the grids of their regions.
     *
     * @param category category the countries must belong to
     * @param regions if not null, only countries of these regions are loaded
     * @return Subscription
     */
    private Subscription loadCountryViews(final int category, final HashSet<Integer> regions) {

        // Filtering, view inflation and flag decoding run on a new thread; only filling in the
        // views and adding them to grids runs on the main thread.
        return Observable.from(AppConfig.getInstance().getCountries().values())
                .subscribeOn(Schedulers.newThread())
                .filter(new Func1<Country, Boolean>() {
                    @Override
                    public Boolean call(Country country) {
                        // Example: category 4 with regions {2000} passes a country only if its
                        // continent is 2000 and its priority is 4.
                        if (regions == null) {
                            return country.priority == category;
                        } else {
                            return regions.contains(country.continent) && country.priority == category;
                        }
                    }
                })
                .map(new Func1<Country, CountryItem>() {
                    @Override
                    public CountryItem call(Country country) {
                        GridLayout grid = gridForRegion(country.continent);

                        // Inflated with the target grid as parent for layout params but not
                        // attached; attaching happens later on the main thread.
                        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_country_item, grid, false);
                        // The tag carries the country code, which is read back when the cell is
                        // toggled.
                        view.setTag(country.code);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A selected cell is deselected and its code removed. An
                                // unselected cell is added only while fewer than ten codes are
                                // held; otherwise a warning is shown, but only when the host is
                                // MainActivity.
                                if (v.isSelected()) {
                                    v.setSelected(false);
                                    String code = (String) v.getTag();
                                    selectedCountries.remove(code);

                                } else if (selectedCountries.size() >= 10) {
                                    if (getActivity() instanceof MainActivity) {
                                        UiUtils.showSnackbarWarning(v, getString(R.string.error_makeplan_max_country), null);
                                    }
                                } else {
                                    v.setSelected(true);
                                    selectedCountries.add((String) v.getTag());
                                }
                            }
                        });

                        return new CountryItem(view, country, UiUtils.loadFlagBitmap(getContext(), country.code, country.flagName), grid);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CountryItem>() {
                    @Override
                    public void call(CountryItem countryItem) {
                        ImageView image = (ImageView) countryItem.itemView.findViewById(R.id.item_flag_img);
                        TextView text = (TextView) countryItem.itemView.findViewById(R.id.item_name_text);

                        image.setImageBitmap(countryItem.flag);
                        text.setText(countryItem.country.name);

                        if (countryItem.grid != null) {
                            // The cell is given itemWidth as its width and wraps its height; cells
                            // are appended in the order the country map yields them.
                            countryItem.grid.addView(countryItem.itemView, itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                });
    }
}
