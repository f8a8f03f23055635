/*
 * Lets the user pick a currency and returns its code under "currencyCode" with RESULT_OK. With a
 * "cclist" extra, it shows a suggested list built from those codes plus "stdcc" and the device
 * locale's currency, and a menu item switches to the full RecyclerView list. Without the extra,
 * only the full list appears. Both lists share one callback that sets the result and finishes.
 */
package com.wellatra.mytravelnote.ui.planning.expense.currency;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ResultCallback;

import com.wellatra.mytravelnote.R;

import currency.CurrencyListAdapter;

import java.util.Collections;
import java.util.Currency;
import java.util.HashSet;

public class CurrencyPickerActivity extends AppCompatActivity {

    /**
     * A set, so codes that repeat across cclist, stdcc and the locale show once; rows follow the
     * set's iteration order, not the input order.
     */
    private HashSet<String> currencyCodes = new HashSet<>();
    private TextView allText;
    private TextView suggestedText;
    private ViewGroup listContainer;
    RecyclerView currencyList;
    private ResultCallback<String> currencyListener;

    private void populateCurrencyList() {
        try {
            // Currency.getInstance(Locale) throws for a locale without a supported country, and
            // the catch keeps the suggestions building without the locale's currency.
            final String cc = Currency.getInstance(getResources().getConfiguration().locale).getCurrencyCode();
            currencyCodes.add(cc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each code gets an inflated row added straight to listContainer, with no recycling;
        // clicking a row passes its code to the shared callback.
        for( String code : currencyCodes ) {
            final View itemView = LayoutInflater.from(this)
                    .inflate(R.layout.view_currency_list_item, listContainer, false);
            TextView codeView = itemView.findViewById(R.id.currency_code);
            TextView nameView = itemView.findViewById(R.id.currency_fullname);
            TextView symbolView = itemView.findViewById(R.id.currency_symbol);
            Currency currency = Currency.getInstance(code);
            codeView.setText(code);
            // Currency.getDisplayName exists only from API 19, so older devices show code and
            // symbol alone.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                nameView.setText(currency.getDisplayName());
            }
            symbolView.setText(currency.getSymbol());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currencyListener.onResult(code);
                }
            });
            listContainer.addView(itemView);
        }
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Swaps between the two lists: full mode shows the RecyclerView and its "all" header and hides
     * the suggestions with their header, and suggested mode does the reverse.
     */
    private void setFullListMode(boolean fullList) {
        currencyList.setVisibility(fullList ? View.VISIBLE : View.GONE);
        allText.setVisibility(fullList ? View.VISIBLE : View.GONE);
        suggestedText.setVisibility(fullList ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(fullList ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_picker);

        setupToolbar(getString(R.string.Currency_Setting));
        allText = findViewById(R.id.all_text);
        suggestedText = findViewById(R.id.reco_text);

        currencyListener= new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent();
                intent.putExtra("currencyCode", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        listContainer = findViewById(R.id.container);
        currencyList = findViewById(R.id.currency_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        currencyList.setLayoutManager(layoutManager);
        currencyList.setAdapter(new CurrencyListAdapter(currencyListener));

        Intent intent = getIntent();
        String[] currencies = intent.getStringArrayExtra("cclist");
        if (currencies!=null) {
            // Suggested mode is entered only when cclist is present; the stdcc code is added
            // alongside it.
            Collections.addAll(currencyCodes, currencies);
            String stdcc = intent.getStringExtra("stdcc");
            currencyCodes.add(stdcc);
            populateCurrencyList();
            setFullListMode(false);
        } else {
            setFullListMode(true);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!currencyCodes.isEmpty()) {
            getMenuInflater().inflate(R.menu.currency_picker, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        // The toggle keys off the item title: "ALL" switches to the full list and relabels the
        // item "SUGGESTED", and any other title returns to suggestions and relabels it "ALL".
        if (!TextUtils.isEmpty(item.getTitle())) {
            if (item.getTitle().equals("ALL")) {
                item.setTitle("SUGGESTED");
                setFullListMode(true);
            } else {
                item.setTitle("ALL");
                setFullListMode(false);
            }
        }
        return false;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up button (shown as a clear icon) finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        finish();
        return super.onSupportNavigateUp();
    }
}
