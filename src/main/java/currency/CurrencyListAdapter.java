/*
 * Builds its list once from Currency.getAvailableCurrencies, sorted by ISO code, and binds each
 * row's code, display name and symbol. Each row's click listener is reset on every bind, so a
 * recycled row reports its current currency.
 */
package currency;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import app.ui.ResultCallback;

/**
 * Every currency the device knows, by code, in the same row as the picker's suggested list. A tap
 * hands the code to the callback.
 */
public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyListAdapter.ViewHolder> {
    /**
     * Copied into an ArrayList because the returned Set has no order and cannot be sorted in
     * place.
     */
    private final List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
    private final ResultCallback<String> callback;

    public CurrencyListAdapter(ResultCallback<String> callback) {
        this.callback = callback;
        // Plain string order on the three-letter codes, e.g. AED before AFN before USD.
        currencies.sort((a, b) -> a.getCurrencyCode().compareTo(b.getCurrencyCode()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_currency_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Currency currency = currencies.get(position);
        holder.codeView.setText(currency.getCurrencyCode());
        // getDisplayName and getSymbol use the device's default locale, so the same code can look
        // different on other devices.
        holder.nameView.setText(currency.getDisplayName());
        holder.symbolView.setText(currency.getSymbol());
        // The listener captures this row's currency, so it must be set on every bind; otherwise a
        // reused holder would report the previous row's code.
        holder.itemView.setOnClickListener(v -> callback.onResult(currency.getCurrencyCode()));
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView codeView, nameView, symbolView;

        ViewHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.currency_code);
            nameView = v.findViewById(R.id.currency_fullname);
            symbolView = v.findViewById(R.id.currency_symbol);
        }
    }
}
