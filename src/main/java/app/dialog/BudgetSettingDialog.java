/*
 * Lets the user enter a whole-number cash budget for each currency of one trip and stores these on
 * the plan's cash-budget list. onCreate loads the plan by the id from the arguments. onCreateView
 * gathers currency codes from the trip's country tags, a fixed USD, the plan's notes value and the
 * city fields of its exchange-rate entries. After the first layout pass it builds one input row
 * per code, tagged with that code and prefilled from any saved budget. The done button writes
 * every row back in one Realm transaction, passes null to the callback and dismisses.
 */
package app.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.wellatra.mytravelnote.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;

import app.ui.BaseDialogFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.model.NamedEvent;
import app.model.PlanData;
import app.model.Venue;

public class BudgetSettingDialog extends BaseDialogFragment<Void> {

    private PlanData plan;
    private long planId;
    private ViewGroup budgetContainer;
    private HashSet<String> currencies = new HashSet<>();
    private int columnWidth;

    /**
     * Finds the row by its currency-code tag and parses its text as a long, so "12.75" becomes
     * "12" and then 12. Empty or unparsable text, or a row that can't be found, is logged and
     * yields 0.
     */
    private long readBudget(String currency) {
        View v = budgetContainer.findViewWithTag(currency);
        long budget = 0;
        try {
            String input = ((EditText) v.findViewById(R.id.exchange_rate)).getText().toString();
            if (input.contains(".")) { //substitute substring if a number has a decimal point
                String[] parts = input.split("\\.", 2);
                input = parts[0];
            }
            budget = Long.parseLong(input);
        } catch (Exception e) {
            PlanUtils.logException(null, e);
        }
        return budget;

    }

    public static BudgetSettingDialog newInstance(long planId) {
        BudgetSettingDialog dialog = new BudgetSettingDialog();
        Bundle args = new Bundle();
        args.putLong("planid", planId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Replaces rather than merges: the list is cleared, then one NamedEvent per currency is
     * created, with the code as its name and the budget in its timestamp field. It depends on the
     * rows built in onGlobalLayout, because readBudget finds each one by its tag.
     */
    private void saveBudgets() {
        realm.beginTransaction();
        plan.getCashBudgetList().clear();
        for (String currency : currencies) {
            long budget = readBudget(currency);
            PlanUtils.logDebug("buget " + budget);
            NamedEvent e = realm.createObject(NamedEvent.class);
            e.setNameValue(currency);
            e.setTimestampValue(budget);
            plan.getCashBudgetList().add(e);
        }
        realm.commitTransaction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            planId = getArguments().getLong("planid");
        }
        plan = TripShareUtils.findTrip(realm, planId);
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_buget_setting, container);
        budgetContainer = (ViewGroup) view.findViewById(R.id.budget_container);
        //save
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBudgets();
                if (callback != null) {
                    callback.onResult(null);
                }
                dismiss();
            }
        });
        ArrayList<String> countries = plan.getTags();
        // Reassigned each time the view is created, so codes gathered for an earlier view are not
        // kept.
        currencies = new HashSet<>();
        //add currencies from country tags
        for (String country : countries) {
            try {
                Currency p = PlanUtils.getCurrencyForCountry(country);
                currencies.add(p.getCurrencyCode());
            } catch (Exception e) {
                // A country whose currency lookup throws adds USD instead.
                currencies.add("USD");
                PlanUtils.logException(null, e);
            }
        }
        //add currencies from exchange rate
        currencies.add("USD");
        // The notes field is where CurrencySettingDialog.saveRates stores the standard currency
        // code. The set keeps each code only once, even when several sources name it.
        currencies.add(plan.getNotes());
        for (Venue venue : plan.getExchangeRateList()) {
            currencies.add(venue.getCity());
        }

        // Rows are added only after layout, because the column width comes from the container's
        // measured width. The listener removes itself first so the rows are added just once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                columnWidth = budgetContainer.getWidth() / 2;

                // Saved budgets keyed by currency code; a saved ("JPY", 5000) prefills the JPY row
                // with "5000".
                HashMap<String, Long> exist = new HashMap<>();
                for (NamedEvent e : plan.getCashBudgetList()) {
                    exist.put(e.getName(), e.getTimestamp());
                }

                for (String c : currencies) {
                    View rowView = inflater.inflate(R.layout.view_exchange_rate_item, budgetContainer, false);
                    // Each code in the set must be a valid ISO 4217 code, or Currency.getInstance
                    // throws here.
                    Currency currency = Currency.getInstance(c);
                    TextInputLayout textLayout = (TextInputLayout) rowView.findViewById(R.id.standard_exchange_layout);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        textLayout.setHint(c + " " + currency.getDisplayName());
                    } else {
                        textLayout.setHint(c);
                    }
                    TextView currencyCode = (TextView) rowView.findViewById(R.id.currency_std_code);
                    currencyCode.setText(Currency.getInstance(c).getSymbol());
                    Long o = exist.get(c);
                    if (o != null) {
                        ((EditText) rowView.findViewById(R.id.exchange_rate)).setText(String.valueOf(o));
                    }
                    // This tag is the key readBudget uses to find the row again when saving.
                    rowView.setTag(c);
                    // Each row is half the container's width wide, so rows can sit two per line.
                    budgetContainer.addView(rowView, columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        return view;
    }
}
