/*
 * Shows the countries not yet in a plan as flag-and-name items grouped into per-region grids, and
 * hands the tapped country to the dialog callback. Once the first layout pass gives the grids a
 * width, a group-5 list is loaded for every region. Each "all" button then loads group 4 for its
 * own continent ids. Each load filters countries and builds item views on a worker thread, then
 * adds them to the grids on the main thread. All loads share one CompositeSubscription, which is
 * cancelled in onDestroy.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellatra.mytravelnote.R;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.HashSet;

import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import app.data.AppConfig;
import app.data.Country;
import app.model.PlanData;
import app.ui.BaseDialogFragment;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

public class AddCountryDialogFragment extends BaseDialogFragment<Country> implements View.OnClickListener {

  /**
   * Read from the arguments in onCreate; it is used to look up plan, whose tags are the country
   * codes already in the plan and are left out of every list.
   */
  private long planId;
  private PlanData plan;
  /**
   * Zero until the first global layout sets it; it is the width given to every item added to a
   * grid.
   */
  private int columnWidth;

  private GridLayout estEurGrid;
  private GridLayout wstEurGrid;
  private GridLayout norEurGrid;
  private GridLayout souEurGrid;

  private GridLayout estAsaGrid;
  private GridLayout soucenAsaGrid;
  private GridLayout souestAsaGrid;
  private GridLayout wesmidAsaGrid;

  private GridLayout norAmeGrid;
  private GridLayout souAmeGrid;
  private GridLayout cenAmeGrid;

  private GridLayout oceaniaGrid;
  private GridLayout caribbeanGrid;
  private GridLayout africaGrid;

  /**
   * Holds every running load so onDestroy can cancel them all at once.
   */
  private CompositeSubscription subscription = new CompositeSubscription();

  /**
   * Kept from onCreateView so the worker-thread map step can inflate item views.
   */
  private LayoutInflater inflater;

  /**
   * The plan id is stored under "planid", the same key onCreate reads back.
   */
  public static AddCountryDialogFragment newInstance(long planId) {
    AddCountryDialogFragment frag = new AddCountryDialogFragment();
    Bundle args = new Bundle();
    args.putLong("planid", planId);
    frag.setArguments(args);
    return frag;
  }

  /**
   * Streams every country from AppConfig on a new thread and keeps those in the given priority
   * group that are not already in the plan. It inflates and wires an item per country, loads its
   * flag, then fills in and places the item on the main thread.
   */
  private Subscription loadCountries(final int groupId, @Nullable final HashSet<Integer> regionIds) {

    return Observable.from(AppConfig.getInstance().getCountries().values())
        .subscribeOn(Schedulers.newThread())
        .filter(new Func1<Country, Boolean>() {
          @Override
          public Boolean call(Country country) {
            if (regionIds == null) {
              // With no region set only the priority is checked: with groupId 5, a country of
              // priority 5 passes whatever its continent, and one of priority 4 fails.
              return !(country.priority != groupId);
            } else {
              // The country must be in one of the given continents and also match the group, so an
              // empty set rejects every country.
              return !(!regionIds.contains(country.continent) || country.priority != groupId);
            }
          }
        })
        .filter(new Func1<Country, Boolean>() {
          @Override
          public Boolean call(Country country) {
            // plan must already be loaded, which onCreate does before any load starts.
            return plan.getTags().contains(country.code) == false;
          }
        })
        .map(new Func1<Country, CountryItemView>() {
          @Override
          public CountryItemView call(final Country country) {
            GridLayout grid = gridForRegion(country.continent);
            // Passing the grid with attachToRoot false gives the item grid layout params without
            // adding it; it is added later in onNext on the main thread.
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.view_country_item, grid, false);
            v.setTag(country.code);

            v.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                // A tap confirms with a toast, passes the country to the callback if one is set,
                // and closes the dialog.
                UiUtils.showAddedToast(view.getContext(), country.name);
                if (callback != null) {
                  callback.onResult(country);
                }
                AddCountryDialogFragment.this.dismiss();
              }
            });

            // The flag bitmap is loaded here on the worker thread, so the main-thread step only
            // has to set it.
            return new CountryItemView(AddCountryDialogFragment.this, v, country,
                UiUtils.loadFlagBitmap(getContext(), country.code, country.flagName), grid);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<CountryItemView>() {
          @Override
          public void onNext(CountryItemView itemView) {
            ImageView flag = itemView.container.findViewById(R.id.item_flag_img);
            TextView name = itemView.container.findViewById(R.id.item_name_text);
            flag.setImageBitmap(itemView.flag);
            name.setText(itemView.country.name);
            // grid is null for a continent id that gridForRegion has no case for; such an item is
            // built but never shown.
            if (itemView.grid != null) {
              itemView.grid.addView(itemView.container, columnWidth, ViewGroup
                  .LayoutParams.WRAP_CONTENT);
            }
          }

          @Override
          public void onError(Throwable e) {
            // The error is only logged, and that load adds nothing more after it.
            PlanUtils.logThrowable(null, e);

          }

          @Override
          public void onCompleted() {
          }
        });
  }

  /**
   * Maps a continent id to the grid that shows it, several ids can share a grid (4003 and 4006
   * both go to soucenAsaGrid), and an id with no case returns null.
   */
  private GridLayout gridForRegion(int id) {
    GridLayout grid = null;
    switch (id) {
      case 1001:
      case 1002:
      case 1003:
      case 1004:
      case 1005:
        grid = africaGrid;
        break;
      case 6001:
      case 6002:
      case 6003:
      case 6004:
        grid = oceaniaGrid;
        break;
      case 2000:
        grid = caribbeanGrid;
        break;
      case 5001:
        grid = estEurGrid;
        break;
      case 5002:
        grid = norEurGrid;
        break;
      case 5003:
        grid = souEurGrid;
        break;
      case 5004:
        grid = wstEurGrid;
        break;
      case 4001:
        grid = estAsaGrid;
        break;
      case 4005:
        grid = wesmidAsaGrid;
        break;
      case 4004:
        grid = souestAsaGrid;
        break;
      case 4003:
      case 4006:
        grid = soucenAsaGrid;
        break;
      case 3001:
        grid = cenAmeGrid;
        break;
      case 3002:
        grid = souAmeGrid;
        break;
      case 3003:
        grid = norAmeGrid;
        break;

    }
    return grid;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Collects the continent ids for the pressed button; an unknown view id leaves it empty, so
    // the load that follows adds nothing.
    HashSet<Integer> ids = new HashSet<Integer>();

    switch (id) {
      case R.id.all_africa_btn:
        ids.add(1001);
        ids.add(1002);
        ids.add(1003);
        ids.add(1004);
        ids.add(1005);
        PlanUtils.sendEventWithLabel("addCountry", "allCountry", "Africa");
        break;
      case R.id.all_america_btn:
        ids.add(3001);
        ids.add(3003);
        ids.add(3002);
        PlanUtils.sendEventWithLabel("addCountry", "allCountry", "America");

        break;
      case R.id.all_asia_btn:
        ids.add(4002);
        ids.add(4003);
        ids.add(4001);
        ids.add(4004);
        ids.add(4006);
        ids.add(4005);
        PlanUtils.sendEventWithLabel("addCountry", "allCountry", "Asia");
        break;
      case R.id.all_caribean_btn:
        ids.add(2000);
        PlanUtils.sendEventWithLabel("addCountry", "allCountry", "Caribbean");
        break;
      case R.id.all_europe_btn:
        ids.add(5001);
        ids.add(5002);
        ids.add(5003);
        ids.add(5004);
        PlanUtils.sendEventWithLabel("addCountry", "allCountry", "Europe");
        break;
      case R.id.all_oceania_btn:
        ids.add(6001);
        ids.add(6002);
        ids.add(6003);
        ids.add(6004);
        PlanUtils.sendEventWithLabel("addCountry", "allCountry", "Oceania");
        break;
    }
    // Hiding the button stops the same group being loaded again, which would add duplicate items
    // to the grids.
    v.setVisibility(View.GONE);

    // Unlike the first load (group 5, no region limit), this loads group 4 only for the chosen
    // continents.
    subscription.add(loadCountries(4, ids));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Without arguments planId stays 0.
      planId = getArguments().getLong("planid");
    }
    // The plan must be found here, before the first load, because the load's filter reads its
    // tags.
    plan = TripShareUtils.findTrip(realm, planId);

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_dialog_add_country, container, false);
    super.onCreateView(inflater, container, savedInstanceState);

    this.inflater = inflater;
    estEurGrid = v.findViewById(R.id.est_eur_grid);
    wstEurGrid = v.findViewById(R.id.wst_eur_grid);
    norEurGrid = v.findViewById(R.id.nor_eur_grid);
    souEurGrid = v.findViewById(R.id.sou_eur_grid);

    estAsaGrid = v.findViewById(R.id.est_asa_grid);
    soucenAsaGrid = v.findViewById(R.id.soucen_asa_grid);
    souestAsaGrid = v.findViewById(R.id.souest_asa_grid);
    wesmidAsaGrid = v.findViewById(R.id.wesmid_asa_grid);

    norAmeGrid = v.findViewById(R.id.nor_ame_grid);
    souAmeGrid = v.findViewById(R.id.sou_ame_grid);
    cenAmeGrid = v.findViewById(R.id.cen_ame_grid);

    oceaniaGrid = v.findViewById(R.id.ocenania_grid);
    caribbeanGrid = v.findViewById(R.id.caribbean_grid);
    africaGrid = v.findViewById(R.id.africa_grid);

    // Grid widths are known only after layout, so the first load waits for it.
    ViewTreeObserver vto = v.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removing the listener first makes this run once; otherwise each later layout pass would
        // reload the list and add duplicates.
        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Two items fill a row: a grid 720 px wide gives columns of 360 px.
        columnWidth = estEurGrid.getWidth() / 2;
        subscription.add(loadCountries(5, null));
      }
    });

    v.findViewById(R.id.all_africa_btn).setOnClickListener(this);
    v.findViewById(R.id.all_america_btn).setOnClickListener(this);
    v.findViewById(R.id.all_asia_btn).setOnClickListener(this);
    v.findViewById(R.id.all_caribean_btn).setOnClickListener(this);
    v.findViewById(R.id.all_europe_btn).setOnClickListener(this);
    v.findViewById(R.id.all_oceania_btn).setOnClickListener(this);

    return v;
  }

  @Override
  public void onDestroy() {
    // Cancelling here stops a pending load from adding views after the fragment is gone.
    if (subscription != null) {
      subscription.unsubscribe();
    }
    super.onDestroy();
  }
}
