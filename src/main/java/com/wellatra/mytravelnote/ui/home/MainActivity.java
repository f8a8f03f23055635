/*
 * Home screen with a two-page trip pager, a year filter, an overflow menu and a button that
 * creates a new plan. The year button builds a popup from the stored plans and posts the chosen
 * year on the default EventBus for whatever listens. Page changes swap which control is visible:
 * the year button on page 0 and the floating button on page 1. The floating button asks the
 * pager's plan-making fragment to create a plan, then opens the planning screen for it and closes
 * this one. When the activity is destroyed, an automatic backup runs with the inherited realm.
 */
package com.wellatra.mytravelnote.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;

import app.ui.BaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.setting.DataManagerActivity;
import com.wellatra.mytravelnote.ui.setting.SettingActivity;

import app.planlist.TripPagerAdapter;

import io.realm.RealmResults;
import io.realm.Sort;

import app.util.PlanUtils;

import app.model.PlanData;

import app.event.YearEvent;

import notification.helper.NotificationHelper;

import affiliate.AffiliateAds;

import app.backup2.BackupFileUtil;

import app.util.UiUtils;

public class MainActivity extends BaseActivity {

    private FloatingActionButton fab;
    private ViewPager viewPager;
    private Button yearButton;
    private TripPagerAdapter pagerAdapter;

    /**
     * Inflates the overflow menu on each call. The two handled items return true to consume the
     * click, and any other item returns false.
     */
    private void showMoreMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.main);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_setting) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);
                    return true;
                }
                if (item.getItemId() == R.id.action_manage_data) {
                    DataManagerActivity.start(MainActivity.this, 0L);
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }


    /**
     * Rebuilds the menu from the current plan records each time it opens, so newly added years
     * appear without a refresh. A selection sets the button text to the chosen title and posts it
     * as a YearEvent.
     */
    private void showYearMenu(View view) {
        RealmResults<PlanData> results = realm.where(PlanData.class).findAll();
        results = results.sort(new String[]{"startYear"}, new Sort[]{Sort.DESCENDING});
        // Starts at 0 so the first plan's year always differs and is added.
        int lastYear = 0;
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                yearButton.setText(title);
                // The ALL entry posts 0; any other title is a year and is parsed as one, e.g.
                // "2024" posts 2024.
                EventBus.getDefault().post(new YearEvent(title == "ALL" ? 0 : Integer.parseInt(title)));
                return false;
            }
        });
        popupMenu.getMenu().add("ALL");
        // one menu entry per distinct start year, newest first
        for (PlanData p : results) {
            // Date.getYear counts years from 1900, so a raw value of 124 becomes 2024.
            int year = p.getStartDate().getYear() + 1900;
            // Skipping only equal neighbours removes duplicates just because the list is sorted,
            // e.g. 2024, 2024, 2023 gives ALL, 2024, 2023.
            if (year != lastYear) {
                popupMenu.getMenu().add("" + year);
                lastYear= year;
            }
        }
        popupMenu.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        yearButton = (Button) findViewById(R.id.home_year_Button);
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYearMenu(view);
            }
        });

        findViewById(R.id.home_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            showMoreMenu(v);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.mainViewPager);

        pagerAdapter = new TripPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 uses the year filter and page 1 uses the create button, so each page
                // shows only its own control; other positions leave both as they are.
                if (position == 0) {
                    fab.hide();
                    yearButton.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    fab.show();
                    yearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UiUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimaryDark));
        }
        // The page listener above uses fab only after a page is selected, which happens after this
        // assignment.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the click when the plan fragment is not attached, so createPlan never
                // runs without its views.
                if (!pagerAdapter.getMakePlanFragment().isAdded()) {
                    return;
                }
                // either an error message or the newly created plan
                Object o = pagerAdapter.getMakePlanFragment().createPlan();
                if (o instanceof String) {
                    UiUtils.showSnackbarWarning(view, (String) o, null);
                } else if (o instanceof PlanData) {
                    // Only a successful creation turns on quick-control notifications and
                    // affiliate ads.
                    NotificationHelper.setQuickControlEnabled(getApplicationContext(), true);
                    AffiliateAds.getInstance().setEnabled(getApplicationContext(), true);

                    Intent intent = new Intent(getApplicationContext(), PlanningActivity.class);
                    // CLEAR_TOP plus finish() leaves the planning screen for the new record id in
                    // place of the home screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", ((PlanData) o).getRecordId());
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Hidden at start because page 0, which does not use it, is shown first.
        fab.hide();
        setStatusBarColor(R.color.white);
        PlanUtils.setPlanningMode(getApplicationContext(), false);
    }


    @Override
    protected void onDestroy() {
        // The backup runs before the base class's onDestroy and is passed the inherited realm.
        BackupFileUtil.autoBackup(getApplicationContext(), realm);
        super.onDestroy();
    }

    /**
     * Lets other components switch the pager page, e.g. index 1 for the plan-making page.
     */
    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }
}
