/*
 * Base screen for choosing one of a plan's countries and entering a city, with the save and
 * discard actions left to subclasses. A subclass calls setContentView, which binds the shared
 * views and the cancel and done buttons, and then loadFlags, which loads past city names and draws
 * one flag per plan country. Picking a flag highlights it, fills in the country name and offers
 * that country's known cities in a popup. hasChanges is set by edits, touches or a missing touch
 * area, and decides whether back asks to save. saveCity stores a city once per plan.
 */
package app.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wellatra.mytravelnote.R;

import io.realm.RealmResults;

import java.util.HashSet;
import java.util.Set;

import app.ui.BaseActivity;
import app.data.AppConfig;
import app.model.Article;
import app.model.PlanData;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import app.util.UiUtils;

public abstract class CountryEditActivity extends BaseActivity {
  protected ImageView selectedFlag;
  /**
   * Set only when selectFlag finds a flag with that code, so an unknown code leaves the previous
   * value.
   */
  protected String selectedCode;
  protected EditText countryEdit;
  protected EditText cityEdit;
  protected FloatingActionButton doneButton;
  protected FloatingActionButton deleteButton;
  protected long planId;
  /**
   * Read by onBackPressed to decide whether to ask before leaving.
   */
  protected boolean hasChanges;
  /**
   * Filled by loadCities; collectCityNames walks it, so loadCities has to run before any flag tap
   * or focus change.
   */
  private RealmResults<Article> cities;
  private TextView titleText;
  private ImageView cancelButton;
  /**
   * Created in onCreate and only marks hasChanges; it is not attached to any field here.
   */
  protected TextWatcher textWatcher;

  protected abstract void onDiscard();

  protected abstract void onSave();

  // Selected 된 것은 강하게 보이도록 투명도를 조절한다
  private void addFlags(PlanData plan, @Nullable String selectedCode) {
    // One flag view is added for each country code in the plan's tags, and each starts dimmed.
    LinearLayout flagLayout = findViewById(R.id.flag_linear);
    int id = 20;
    for (String code : plan.getTags()) {
      // With attachToRoot true, inflate returns flagLayout itself, so this lookup searches the
      // whole row and returns the first view that still has the medium_flag id.
      ImageView flag = getLayoutInflater().inflate(R.layout.mediumflag, flagLayout, true).findViewById(R.id.medium_flag);
      // Renaming each flag (20, 21, ...) is what lets the next lookup reach the newly inflated
      // flag rather than an earlier one.
      flag.setId(id++);
      flag.setTag(code);
      flag.setImageBitmap(UiUtils.loadFlagBitmap(getApplicationContext(), code, AppConfig.getInstance().getCountry(code).flagName));
      flag.setAlpha(.2f);
      flag.setVisibility(View.VISIBLE);
      flag.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectFlag(flagLayout, v.getTag().toString());
          // selectFlag has just updated selectedCode, so the popup lists cities for the tapped
          // country, and the old city text is cleared.
          showCityMenu(collectCityNames(CountryEditActivity.this.selectedCode));
          cityEdit.setText("");
        }
      });
    }
    selectFlag(flagLayout, selectedCode);
  }

  private void showCityMenu(Set<String> cities) {
    // Nothing is shown when there are no known cities for the country.
    if (cities.isEmpty() || cityEdit == null) {
      return;
    }
    PopupMenu popup = new PopupMenu(CountryEditActivity.this, cityEdit, Gravity.LEFT);
    for (String city : cities) {
      popup.getMenu()
          .add(city);
    }
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        UiUtils.setTextWithCursor(cityEdit, (String) item.getTitle());
        return false;
      }
    });
    popup.show();
  }

  private Set<String> collectCityNames(String code) {
    Set<String> cityList = new HashSet<>();
    // As saveCity writes them, the description holds the country code and the title the city name;
    // the HashSet drops repeated names.
    for (Article city : cities) {
      if (city.getDescription()
          .equals(code)) {
        cityList.add(city.getTitle());
      }
    }
    return cityList;
  }

  /**
   * The check is limited to this plan, so the same city can be saved under different plans.
   */
  private boolean hasCity(String cityName) {
    return realm.where(Article.class)
        .equalTo("planId", planId)
        .equalTo("cityName", cityName)
        .count() > 0;
  }

  /**
   * Needs setContentView first, since cityEdit and countryEdit are used; cities are loaded before
   * flags so any flag tap can list them.
   */
  protected void loadFlags(PlanData plan, @Nullable String selectedCode) {
    loadCities();
    addFlags(plan, selectedCode);
  }

  protected void setTitleText(String text) {
    titleText.setText(text);
  }

  @Override
  public void onBackPressed() {
    AlertDialog.Builder builder;
    // The dialog offers save (onSave), no (onDiscard) or cancel, which only logs and leaves the
    // screen open.
    if (hasChanges) {
      builder = new AlertDialog.Builder(this, R.style.MaterialDialogStyle);
      builder.setMessage(getString(R.string.save_dialog_message))
          .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              PlanUtils.sendEventWithLabel("BackPressPopup", "save", "");
              onSave();
            }
          })
          .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              PlanUtils.sendEventWithLabel("BackPressPopup", "no", "");
              onDiscard();
            }
          })
          .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              PlanUtils.sendEventWithLabel("BackPressPopup", "cancel", "");
            }
          })
          .show();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        hasChanges = true;
      }
    };

    setStatusBarColor(R.color.white);
  }

  /**
   * A null or empty city is ignored, and saving "Paris" twice for the same plan creates only one
   * entry.
   */
  public void saveCity(String code, String city, String placeId) {
    if (TextUtils.isEmpty(city)) {
      return;
    }

    if (!hasCity(city)) {
      realm.beginTransaction();
      Article a = realm.createObject(Article.class);
      a.setDescriptionValue(code);
      a.setTitleValue(city);
      a.setUrlValue(placeId);
      a.setPlanIdValue(planId);
      realm.commitTransaction();
    }

  }

  /**
   * Subclasses must pass a layout with these ids; cancelButton and doneButton are used without a
   * null check.
   */
  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    countryEdit = findViewById(R.id.edit_country);
    cityEdit = findViewById(R.id.edit_city);
    titleText = findViewById(R.id.title_static);
    cancelButton = findViewById(R.id.cancel_add);
    doneButton = findViewById(R.id.fab_done);
    deleteButton = findViewById(R.id.fab_delete);

    View touchArea = findViewById(R.id.touch);
    if (touchArea != null) {
      touchArea.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          PlanUtils.logDebug("toched");
          hasChanges = true;
          // Returning false leaves the touch for other handlers; it only marks that something
          // changed.
          return false;
        }
      });
    } else {
      // Without a touch area the screen counts as changed from the start, so back always asks.
      hasChanges = true;
    }

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDiscard();
      }
    });

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSave();
      }
    });
  }

  protected PlanData loadPlan(long planId) {
    return TripShareUtils.findTrip(CountryEditActivity.this.realm, planId);
  }

  /**
   * Dims and flattens the previous flag, then raises and highlights the one whose tag matches
   * code.
   */
  protected void selectFlag(LinearLayout layout, String code) {
    if (selectedFlag != null) {
      selectedFlag.setAlpha(.2f);
      UiUtils.setCardElevation(getApplicationContext(), selectedFlag, R.dimen.elevation_1dp,
          false);
      selectedFlag.setBackgroundResource(R.color.grey);
    }

    selectedFlag = layout.findViewWithTag(code);

    if (selectedFlag != null) {
      selectedFlag.setAlpha(1f);
      selectedFlag.setBackgroundResource(R.color.colorAccent);
      selectedCode = code;
      UiUtils.setCardElevation(getApplicationContext(), selectedFlag, R.dimen.elevation_1dp,
          true);
    }
    // The country name is filled in even when no flag with that code was found.
    countryEdit.setText(AppConfig.getInstance()
        .getCountry(code).name);
  }

  protected void loadCities() {
    // The query has no planId filter, so city suggestions come from every plan, one Article per
    // distinct city name.
    cities = realm.where(Article.class)
        .distinct("cityName")
        .findAll();
    cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The popup opens only when the field gains focus, not when it loses it.
        if (hasFocus) {
          showCityMenu(collectCityNames(selectedCode));
        }
      }
    });
  }
}
