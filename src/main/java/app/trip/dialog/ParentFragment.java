/*
 * The realm, planId, eventBusRegistered, showTitleEnabled and the PDF helpers are inherited. The
 * adapter is built from the plan's data plus a map of saved exchange rates, and each settings
 * dialog reloads that map through refreshData when it returns. The options menu opens the dialogs,
 * starts the quick-add chooser and toggles the today-only view, which is stored in plan
 * preferences under expense_today. The chooser's answer becomes an AddExpenseActivity launch.
 * Export and show-map EventBus events are handled on the posting thread.
 */
package app.trip.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;
import com.wellatra.mytravelnote.ui.planning.expense.FlaotingIconActivity;
import com.wellatra.mytravelnote.ui.planning.map.GoogleMapActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

import app.base.PdfExportFragment;
import app.data.ExpenseCategory;
import app.dialog.BudgetSettingDialog;
import app.dialog.CategorySettingDialog;
import app.dialog.CurrencySettingDialog;
import app.event.ExportEvent;
import app.event.ShowMapEvent;
import app.format2.MapMarkers;
import app.model.Venue;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;

/**
 * The expense tab of the planning screen: one card per trip day plus before and after the trip,
 * and the opener of the rate, budget and category settings and of the quick-add chooser.
 */
public class ParentFragment extends PdfExportFragment {
    /**
     * Request code for the chooser; it differs from the 11001 used when AddExpenseActivity is
     * started through the activity.
     */
    private static final int QUICK_ADD = 11002;
    private RecyclerView recyclerView;
    private ExpenseAdapter adapter;
    private LinearLayoutManager layoutManager;

    public static ParentFragment newInstance(long planId) {
        ParentFragment fragment = new ParentFragment();
        fragment.setArguments(PdfExportFragment.createArguments(planId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBusRegistered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_list, container, false);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the fragment's realm and receives this fragment as its last argument.
        // Its expanded state starts from the same today-only preference the menu checkbox shows.
        adapter = new ExpenseAdapter(planId, realm, loadExchangeRates(), this);
        adapter.setExpanded(PlanUtils.getPlanPrefs(getContext()).getBoolean("expense_today", false));
        recyclerView.setAdapter(adapter);
        showTitleEnabled = true;
        return view;
    }

    /** The plan's saved rates keyed by the currency they convert. */
    private HashMap<String, Venue> loadExchangeRates() {
        HashMap<String, Venue> rates = new HashMap<>();
        // Venues are keyed by getCity(); a later venue with the same key replaces an earlier one.
        for (Venue venue : TripShareUtils.findTrip(realm, planId).getExchangeRateList()) {
            rates.put(venue.getCity(), venue);
        }
        return rates;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header sits at adapter position 0, so a day index p is at position p + 1.
        if (adapter.getTodayPosition() > -1) {
            // Offset 0 puts today's card at the top edge of the list.
            layoutManager.scrollToPositionWithOffset(adapter.getTodayPosition() + 1, 0);
        }
    }

    public void refreshData() {
        // Reloads from the realm, so rates saved by a settings dialog appear without recreating
        // the fragment.
        adapter.setExchangeRates(loadExchangeRates());
    }

    private void showDialog(BaseDialogFragment<Void> dialog, String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The tag check stops a second tap from stacking another copy of a dialog that is already
        // showing; a skipped dialog also gets no callback.
        if (fm.findFragmentByTag(tag) == null) {
            // The dialog's result value is ignored; any result just reloads the rates.
            dialog.setCallback(result -> refreshData());
            dialog.show(fm, tag);
        }
    }

    public void showExchangeRateSetting() {
        showDialog(CurrencySettingDialog.newInstance(planId), "currency_setting");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmenu_expense, menu);
        menu.findItem(R.id.today_only).setChecked(PlanUtils.getPlanPrefs(getContext()).getBoolean("expense_today", false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exchange_rate_setting) {
            showExchangeRateSetting();
        } else if (item.getItemId() == R.id.budget_setting) {
            showDialog(BudgetSettingDialog.newInstance(planId), "budget_setting");
        } else if (item.getItemId() == R.id.category_setting) {
            showDialog(CategorySettingDialog.newInstance(planId), "category_setting");
        } else if (item.getItemId() == R.id.quick_add) {
            startActivityForResult(new Intent(getContext(), FlaotingIconActivity.class), QUICK_ADD);
        } else if (item.getItemId() == R.id.today_only) {
            // A checkable menu item does not toggle itself, so the check is flipped here, saved,
            // and passed to the adapter; notifyDataSetChanged then redraws every card.
            item.setChecked(!item.isChecked());
            PlanUtils.getPrefsEditor(getContext()).putBoolean("expense_today", item.isChecked()).apply();
            adapter.setExpanded(item.isChecked());
            adapter.notifyDataSetChanged();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // true tells the menu system the item was handled here; unknown items fall through to the
        // base class.
        return true;
    }

    /** The chooser answers the id of the button pressed; each one but the plain one presets a category. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QUICK_ADD && resultCode == Activity.RESULT_OK) {
            // An unknown id, or a missing extra (which defaults to 0), keeps OTHER_EXPENSE.
            int id = data.getIntExtra(FlaotingIconActivity.ID_EXTRA_KEY, 0);
            ExpenseCategory category = ExpenseCategory.OTHER_EXPENSE;
            if (id == R.id.fab_food) {
                category = ExpenseCategory.FOOD;
            } else if (id == R.id.fab_transport) {
                category = ExpenseCategory.TRANSPORT;
            } else if (id == R.id.fab_accommodation) {
                category = ExpenseCategory.ACCOMMODATION;
            }
            Intent intent = new Intent(getContext(), AddExpenseActivity.class);
            intent.putExtra("id", planId);
            // The category is passed by ordinal, so reordering ExpenseCategory changes what
            // AddExpenseActivity receives.
            intent.putExtra("category", category.ordinal());
            // The planning screen refreshes this tab when 11001 comes back.
            getActivity().startActivityForResult(intent, 11001);
        }
    }

    /** Same as the diary's export: premium only, then every card is captured into the PDF. */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(ExportEvent event) {
        if (hasPremiumOrOfferIt(R.string.msg_pdf_export_purchase_query_expense)) {
            exportListAsPdf(recyclerView, layoutManager, "expenses");
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(ShowMapEvent event) {
        // Only mode 2 is handled here, and it is passed on unchanged as the map mode. The country
        // comes from plan preferences (null when unset) and the points are loaded from the realm
        // for this plan.
        if (event.mode == 2) {
            String country = PlanUtils.getPlanPrefs(getContext()).getString("current_plan_country", null);
            startActivity(GoogleMapActivity.createIntent(getContext(), null, "", country,
                    MapMarkers.loadPoints(realm, planId, false, true), 2));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called on every stop, with the same list that exportListAsPdf is given.
        abandonPdfExport(recyclerView);
    }
}
