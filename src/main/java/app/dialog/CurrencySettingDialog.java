/*
 * Edits exchange rates between a chosen standard currency and each other currency of a trip, and
 * stores them on the plan. onCreate loads the plan and takes the standard code from the plan's
 * notes, else from the device's local currency. onCreateView gathers codes from the country tags,
 * USD, a euro grouping, the CUP/CUC pair and the saved rates. After layout it adds one tagged row
 * per code and then shows saved rates or fetches the missing ones through ExchangeRateService.
 * Each fetched rate goes into both its row and the rates map. The change and add buttons open
 * CurrencyPickerActivity and rebuild the rows from its result. Done saves every row, and onStop
 * cancels any running fetch.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.expense.currency.CurrencyPickerActivity;

import rx.Subscription;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.rate.ExchangeRateService;
import app.rate.RateSource;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;
import app.util.UiUtils;
import app.data.AppConfig;
import app.model.PlanData;
import app.model.Venue;
import app.model.WeightedRecord;
import app.util.TripShareUtils;

public class CurrencySettingDialog extends BaseDialogFragment<Void> {

    private TextView lastUpdateView;
    private ViewGroup currencyListContainer;
    private PlanData plan;
    private long planId;
    /**
     * Rate per currency code. Each row's hint reads "1 <code>" and shows the standard code beside
     * it, so a value is in standard-currency units per one unit of that code. saveRates writes one
     * entry per key.
     */
    private HashMap<String, Double> rates = new HashMap<>();
    private String standardCurrency;
    private RateSource<String> rateSource;
    private HashSet<String> currencies = new HashSet<>();
    /**
     * Subscription of the running fetch; null or unsubscribed means no fetch is running.
     */
    private Subscription fetchTask;
    /**
     * Stays 0 until the first layout pass sets it to half the container width; addRateItem uses it
     * for every row.
     */
    private int columnWidth = 0;
    private ProgressBar progressBar;
    private EditText standardCurrencyInput;
    private LayoutInflater inflater;

    /**
     * Request codes for CurrencyPickerActivity: CCY_FROM picks a new standard currency, CCY_TO
     * adds one more currency.
     */
    private static final int CCY_FROM = 10001;
    private static final int CCY_TO = 10002;

    /**
     * Writes the rate in plain decimal form through BigDecimal, e.g. 1.0E-5 is shown as 0.000010,
     * and labels the row with the standard code. If the row is not found, the error is logged and
     * nothing changes.
     */
    private void showRate(String currency, double rate) {
        View v = currencyListContainer.findViewWithTag(currency);
        try {
            ((EditText)v.findViewById(R.id.exchange_rate)).setText(BigDecimal.valueOf(rate).toString());
            ((TextView)v.findViewById(R.id.currency_std_code)).setText(standardCurrency);
        } catch (Exception e) {
            PlanUtils.logException(null, e);
        }
    }

    /**
     * Only refreshes codes already in the map, so a row without a map entry is not saved. Putting
     * values under existing keys is not a structural change, so the map can be updated while its
     * keySet is iterated.
     */
    private void refreshRates(){
        for(String c : rates.keySet()){
            rates.put(c, readRate(c));
        }
    }

    private void cancelFetch(){
        if(fetchTask != null){
            fetchTask.unsubscribe();
        }
    }

    /**
     * A null date is logged and the label is left unchanged. Errors such as a missing context are
     * caught and logged.
     */
    private void showLastUpdate(Date date) {
        try {
            if(date != null){
                lastUpdateView.setText("last update\n" + PlanUtils.getDateTimeFormat(getContext(), 0).format(date));
            } else {
                PlanUtils.logErrorEvent("currency date null");
            }
        } catch (Exception e) {
            PlanUtils.logException("no context", e);
        }
    }

    /**
     * The row is inflated without being attached, then added with the fixed column width and
     * wrap-content height. The code tag is what showRate and readRate look it up by.
     */
    private void addRateItem(String currencyCode){
        View view = inflater.inflate(R.layout.view_exchange_rate_item, currencyListContainer, false);
        Currency currency = Currency.getInstance(currencyCode);
        TextInputLayout textLayout = (TextInputLayout) view.findViewById(R.id.standard_exchange_layout);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            textLayout.setHint("1 " + currencyCode + " " + currency.getDisplayName());
        } else {
            textLayout.setHint("1 " + currencyCode);
        }

        view.setTag(currencyCode);
        currencyListContainer.addView(view, columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The request goes to the rate source on every call, but a new async subscription starts only
     * when no fetch is running.
     */
    private void fetchRates(HashSet<String> currencies, String key) {
        rateSource.fetch(currencies, standardCurrency, key);

        if(fetchTask == null || fetchTask.isUnsubscribed()){
            progressBar.setVisibility(View.VISIBLE);
            fetchTask = rateSource.fetchAsync(new RateSource.RateCallback<String>() {
                @Override
                public void onRate(String key, double value) {
                    PlanUtils.logDebug(key + ":" +  BigDecimal.valueOf(value).toString());
                    showRate(key, value);
                    rates.put(key, value);
                }

                @Override
                public void onFinished(boolean success) {
                    progressBar.setVisibility(View.GONE);
                    showLastUpdate(new Date());
                    if(!success){
                        try {
                            UiUtils.showToast(getActivity(), getString(R.string.failed_to_get_data), false);
                        } catch (Exception e){
                            PlanUtils.logException("", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the row back as a double; empty or invalid text, or a row that isn't found, is logged
     * and gives 0.
     */
    private double readRate(String currencyCode){
        View v = currencyListContainer.findViewWithTag(currencyCode);
        double rate = 0;
        try{
            String input = ((EditText)v.findViewById(R.id.exchange_rate)).getText().toString();
            rate = Double.parseDouble(input);
        } catch (Exception e){
            PlanUtils.logException(null, e);
        }
        return rate;
    }

    /**
     * Shows 0 in each row and stores 0 in the map, so a currency the fetch never delivers is saved
     * as 0.
     */
    private void resetRates(HashSet<String> currencies){
        for(String c: currencies){
            showRate(c, 0);
            rates.put(c, 0.0);
        }
    }

    public static CurrencySettingDialog newInstance(long planId){
        CurrencySettingDialog dialog = new CurrencySettingDialog();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A country whose continent value divided by 5000 is 1 (values 5000 to 9999) adds EUR, and
     * this is checked only while EUR is not yet in the set.
     */
    private void loadCurrencies(){
        currencies.add("USD");
        for (String country : plan.getTags()) {
            try {
                Currency p = PlanUtils.getCurrencyForCountry(country);
                currencies.add(p.getCurrencyCode());

                if(!currencies.contains("EUR")){
                    int group = AppConfig.getInstance().getCountry(country).continent / 5000;
                    if(group == 1){
                        currencies.add("EUR");
                    }
                }

                // The two Cuban currencies are kept as a pair: having either code brings in both.
                if(currencies.contains("CUP") || currencies.contains("CUC")){
                    currencies.add("CUC");
                    currencies.add("CUP");
                }


            } catch (Exception e) {
                // A country whose lookup throws adds USD instead.
                currencies.add("USD");
                PlanUtils.logException(null, e);
            }
        }
    }

    /**
     * The fetch is cancelled first, so later results can't change rows after saving. refreshRates
     * then reads each row into the map, so typed values win over fetched ones. Each entry becomes
     * a Venue with street = standard code, city = currency code and score = rate.
     */
    private void saveRates(){
        cancelFetch();
        realm.beginTransaction();
        plan.getExchangeRateList().clear();
        refreshRates();
        for(Map.Entry<String, Double> e : rates.entrySet()){
            Venue v = realm.createObject(Venue.class);
            v.setStreetValue(standardCurrency);
            v.setCityValue(e.getKey());
            v.setScoreValue(e.getValue());
            plan.getExchangeRateList().add(v);
        }
        plan.changeCurrencyGetDate(new Date());
        // The standard code goes into the plan's notes, which is where onCreate and
        // BudgetSettingDialog read it from.
        plan.changeNotes(standardCurrency);
        realm.commitTransaction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new standard currency was picked. The set gains the names of this plan's
        // WeightedRecord entries and the country currencies, and the new standard is removed. All
        // rows are then rebuilt and every rate is reset and fetched again.
        if(requestCode == CCY_FROM && resultCode == Activity.RESULT_OK){
            String c = data.getStringExtra("currencyCode");
            Currency currency = Currency.getInstance(c);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                standardCurrencyInput.setText(c + " " + currency.getDisplayName());
            } else {
                standardCurrencyInput.setText(c);
            }

            standardCurrency = c;

            for(WeightedRecord r : realm.where(WeightedRecord.class).equalTo("planId", planId).findAll()){
                currencies.add(r.getName());
            }
            loadCurrencies();
            currencies.remove(standardCurrency);
            currencyListContainer.removeAllViews();
            for(String name : currencies){
                addRateItem(name);
            }
            // The saved rates are the rows shown, so the old rows' keys go.
            rates.clear();
            resetRates(currencies);
            fetchRates(currencies, "YOUR_EXCHANGE_RATE_API_KEY");
        } else if(requestCode == CCY_TO && resultCode == Activity.RESULT_OK){
            String cc = data.getStringExtra("currencyCode");
            currencies.add(cc);
            currencyListContainer.removeAllViews();
            for(String name : currencies){
                addRateItem(name);
            }
            resetRates(currencies);
            fetchRates(currencies, "YOUR_EXCHANGE_RATE_API_KEY");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            planId = getArguments().getLong("planid");
        }
        plan = TripShareUtils.findTrip(realm, planId);
        // When no plan is found, the standard code falls through to the device's local currency
        // below.
        if(plan != null){
            standardCurrency = plan.getNotes();
        }

        if(standardCurrency == null){
            standardCurrency = PlanUtils.getLocalCurrencyCode(getContext());
        }

        // One rate service per dialog instance; fetchRates hands it each request.
        rateSource = new ExchangeRateService();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dlalog_currency_setting, container);
        this.inflater = inflater;
        standardCurrencyInput = (EditText)view.findViewById(R.id.standard_currency);
        lastUpdateView = (TextView)view.findViewById(R.id.lastUpdate);
        currencyListContainer = (ViewGroup)view.findViewById(R.id.currency_list_container);
        progressBar = (ProgressBar)view.findViewById(R.id.search_progress);

        //save
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRates();
                if(callback != null){
                    callback.onResult(null);
                }
                dismiss();
                PlanUtils.sendEventWithLabel("Expense", "Dialog", "save");
            }
        });
        //fetch rates automatically
        view.findViewById(R.id.autoset_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches every current row's currency.
                fetchRates(currencies, null);
                PlanUtils.sendEventWithLabel("Expense", "Dialog", "auto setting");
                try {
                    // This runs right after fetchRates returns, so it reads the USD value as it
                    // was then. A missing key unboxes null and throws, and that is caught and
                    // logged.
                    if (0 == rates.get("USD")) {
                        Toast.makeText(getActivity(), getString(R.string.warning_message_can_not_get_exchange_rate), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    PlanUtils.logDebug(e.toString());
                }

            }
        });
        Button changeCurrency = (Button)view.findViewById(R.id.currency_change);
        Button addCurrency = (Button)view.findViewById(R.id.add_button);

        // The picker buttons work only from KitKat on; below it they are hidden, and INVISIBLE
        // still keeps their space in the layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            changeCurrency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), CurrencyPickerActivity.class);
                    // The picker gets the current codes and the standard code as extras.
                    String[] ccs = currencies.toArray(new String[]{});
                    i.putExtra("cclist", ccs);
                    i.putExtra("stdcc", standardCurrency);
                    startActivityForResult(i, CCY_FROM);
                }
            });
        } else {
            changeCurrency.setVisibility(View.INVISIBLE);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            addCurrency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), CurrencyPickerActivity.class);
                    startActivityForResult(i, CCY_TO);
                }
            });
        } else {
            addCurrency.setVisibility(View.INVISIBLE);
        }


        // standardCurrency must be a valid ISO 4217 code here, or getInstance throws.
        Currency currency = Currency.getInstance(standardCurrency);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            standardCurrencyInput.setText(standardCurrency + " " + currency.getDisplayName());
        } else {
            standardCurrencyInput.setText(standardCurrency);
        }

        //set currency list
        ArrayList<String> countries = plan.getTags();

        currencies.add("USD");

        // load countries and find currency
        for (String country : countries) {
            try {
                Currency p = PlanUtils.getCurrencyForCountry(country);
                currencies.add(p.getCurrencyCode());

                // Same EUR and CUP/CUC rules as in loadCurrencies.
                if(!currencies.contains("EUR")){
                    int group = AppConfig.getInstance().getCountry(country).continent / 5000;
                    if(group == 1){
                        currencies.add("EUR");
                    }
                }

                if(currencies.contains("CUP") || currencies.contains("CUC")){
                    currencies.add("CUC");
                    currencies.add("CUP");
                }


            } catch (Exception e) {
                currencies.add("USD");
                PlanUtils.logException(null, e);
            }
        }

        // Codes that already have saved rates get rows even when no country tag names them.
        for(Venue venue : plan.getExchangeRateList()){
            currencies.add(venue.getCity());
        }

        // Removed after every source is added, so the standard currency never gets a row, even
        // when a tag or a saved rate names it.
        currencies.remove(standardCurrency);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                columnWidth = currencyListContainer.getWidth()/2;
                for(String cc : currencies){
                    addRateItem(cc);
                }

                // Starts as all row codes, and saved codes are removed below. With rows {USD, EUR,
                // THB} and saved rates for USD and EUR, only THB is fetched.
                HashSet<String> newCurrencies = new HashSet<>(currencies);
                // No saved rates: every row is zeroed and all of them are fetched.
                if(plan.getExchangeRateList().size() == 0){
                    resetRates(currencies);
                    fetchRates(currencies, null);
                } else {
                    for(Venue v : plan.getExchangeRateList()){
                        newCurrencies.remove(v.getCity());
                        // Saved rates also go into the map, so saveRates writes them back unless
                        // the row was edited.
                        rates.put(v.getCity(), v.getScore());
                        showRate(v.getCity(), v.getScore());
                    }
                    if(!newCurrencies.isEmpty()){
                        fetchRates(newCurrencies, null);
                    }

                    // The date stored by saveRates, shown as the last update.
                    showLastUpdate(plan.getCurrencyGetDate());
                }
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        // Cancelled before super.onStop so no fetch callback touches the views after the dialog
        // stops.
        cancelFetch();
        super.onStop();
    }
}
