/*
 * Shows the purchase screen for the premium version and the short and long place-search add-ons,
 * plus an optional rewarded-ad button that grants free place-search time. onCreate wires each
 * button to BillingManager's purchase flow and fills in its price label. refreshPurchaseState
 * reads the current purchases, disables the buttons for owned items and hides the long
 * place-search button. It runs on each onPostResume and on each PurchaseUpdateEvent, which arrives
 * through the default EventBus registration made in onCreate and removed in onDestroy.
 */
package com.wellatra.mytravelnote.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ui.BaseActivity;
import app.util.AdsInitializer;
import app.util.PlanUtils;
import app.util.UiUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import billing.BillingManager;
import billing.Product;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import app.event.PurchaseUpdateEvent;

public class PurchaseActivity extends BaseActivity {

    private Button placeSearchLongButton;
    private Button placeSearchShortButton;
    private Button purchaseButton;
    private Button adButton;
    /**
     * Holds the loaded ad or null; the load callback sets it and the click handler clears it after
     * each show, so null means no ad is ready.
     */
    private RewardedAd rewardedAd;
    /**
     * Minutes of free place search that one reward grants, read from remote config in onCreate;
     * zero turns the reward feature off.
     */
    private long rewardMinutes;

    /**
     * Marks an owned item: the disabled button can no longer fire its click listener, and the
     * given status text replaces its label.
     */
    private void setPurchasedButton(Button button, String date) {
        button.setEnabled(false);
        button.setBackgroundColor(getResources().getColor(R.color.plan_card_back));
        button.setText(date);
        button.setTextColor(getResources().getColor(R.color.colorAccent));

    }

    /**
     * Loading is asynchronous, so rewardedAd stays null until onAdLoaded runs, and a click before
     * then shows the not-available toast.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = AdsInitializer.createAdRequest(this);
        RewardedAd.load(this, getString(R.string.reward_ad_unit_id_place_search),
                adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Failure only logs and leaves rewardedAd null; no retry is scheduled here.
                PlanUtils.logDebugTagged("rewarded ad", "load failed");
            }
        });
    }

    /**
     * The label is the title plus the price, or the title alone while the product has no price;
     * for a title Premium and a price 3.00 the text is Premium - 3.00.
     */
    private void setPriceLabel(Product purchase, String title, Button button) {
        String priceLabel;
        if (purchase.getPrice() != null) {
            priceLabel = title + " - " + purchase.getPrice();
        } else {
            priceLabel = title;
        }
        button.setText(priceLabel);
    }

    /**
     * Applies owned state only and never re-enables a button, so repeated calls give the same
     * result.
     */
    private void refreshPurchaseState() {
        if (BillingManager.getInstance().hasPremiumPurchase()) {
            findViewById(R.id.coffee).setVisibility(View.VISIBLE);

            setPurchasedButton(purchaseButton, getString(R.string.you_are_premium));
        }
        // Place search can be owned through either product; the long purchase is looked up first,
        // and when it is absent the expiry comes from the short purchase.
        if (BillingManager.getInstance().hasPlaceSearchPurchase()) {
            placeSearchLongButton.setVisibility(View.GONE);
            Purchase purchase = BillingManager.getInstance().getPurchase(Product.PlaceSearchLong);
            String expireDateText;
            if (purchase == null) {
                Purchase shortPurchase = BillingManager.getInstance().getPurchase(Product.PlaceSearchShort);
                DateFormat format = PlanUtils.getDateTimeFormat(this, 0);
                // Expiry is the purchase time plus the product's duration in milliseconds: a
                // purchase at time T with a duration of D ms expires at T + D, which is then
                // formatted for display.
                Date expire = new Date(shortPurchase.getPurchaseTime() + Product.PlaceSearchShort.getDurationMillis());
                expireDateText = format.format(expire);
            } else {
                DateFormat format = PlanUtils.getDateTimeFormat(this, 0);
                Date expire = new Date(purchase.getPurchaseTime() + Product.PlaceSearchLong.getDurationMillis());
                expireDateText = format.format(expire);
            }
            String text = String.format(getString(R.string.location_search_feature_purchased), expireDateText);
            setPurchasedButton(placeSearchShortButton, text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // This registration pairs with the unregister in onDestroy; without it,
        // PurchaseUpdateEvent never reaches onMessageEvent.
        EventBus.getDefault().register(this);


        String title = getString(R.string.buy_add_on);

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(title);
        }
        String currentCurrency = PlanUtils.getCurrentPlanCurrency(this, realm);
        ((TextView)findViewById(R.id.txtp4)).setText(String.format(getString(R.string.premium4_title), currentCurrency));

        placeSearchLongButton = findViewById(R.id.purchase_place_long);
        placeSearchShortButton = findViewById(R.id.purchase_place_short);
        purchaseButton = findViewById(R.id.purchase_button);
        adButton = findViewById(R.id.ad_button);

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click listener returns early when the item is already owned, so no second
                // purchase flow starts for it.
                if (BillingManager.getInstance().hasPremiumPurchase())
                    return;
                BillingManager.getInstance().launchPurchaseFlow(PurchaseActivity.this, Product.PremiumVer1);
            }
        });
        setPriceLabel(Product.PremiumVer1, getString(R.string.purchase_premium_version), purchaseButton);

        placeSearchShortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BillingManager.getInstance().hasPlaceSearchPurchase())
                    return;
                BillingManager.getInstance().launchPurchaseFlow(PurchaseActivity.this, Product.PlaceSearchShort);
            }
        });
        setPriceLabel(Product.PlaceSearchShort, getString(R.string.purchase_location_search_feature_short), placeSearchShortButton);

        placeSearchLongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BillingManager.getInstance().hasPlaceSearchPurchase())
                    return;
                BillingManager.getInstance().launchPurchaseFlow(PurchaseActivity.this, Product.PlaceSearchLong);
            }
        });
        setPriceLabel(Product.PlaceSearchLong, getString(R.string.purchase_location_search_feature_long), placeSearchLongButton);

        rewardMinutes = FirebaseRemoteConfig.getInstance().getLong("remote_reward_ad_place_search_min");
        // INVISIBLE rather than GONE keeps the button's layout space when the feature is off; with
        // zero minutes no ad is loaded and no listener is set.
        adButton.setVisibility(rewardMinutes == 0 ? View.INVISIBLE : View.VISIBLE);
        if (rewardMinutes != 0) {
            loadRewardedAd();
            adButton.setText(String.format(getString(R.string.see_reward_ad_video_for_free_search), String.valueOf(rewardMinutes)));
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The try event is sent on every click and the show event only when an ad is
                    // ready, so the two counts differ by the clicks that found no ad.
                    PlanUtils.sendEventWithValue("reward_ad", "try reward", rewardMinutes);
                    if (rewardedAd != null) {
                        PlanUtils.sendEventWithValue("reward_ad", "show reward", rewardMinutes);
                        rewardedAd.show(PurchaseActivity.this, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                UiUtils.showToast(PurchaseActivity.this, String.format(getString(R.string.place_search_reward_ad_msg), String.valueOf(rewardMinutes)), true);
                                PlanUtils.sendEventWithValue("reward_ad", "get reward", rewardMinutes);
                                // Example: 30 reward minutes become 1,800,000 ms.
                                long rewardMillis = TimeUnit.MINUTES.toMillis(rewardMinutes);
                                // Stores an expiry timestamp (the current time plus the reward)
                                // rather than a duration; each new reward overwrites the value
                                // counted from now instead of extending an earlier one.
                                PlanUtils.getPrefsEditor(PurchaseActivity.this)
                                        .putLong("last_reward_place_search_time", PlanUtils.getCurrentTime().getTime() + rewardMillis)
                                        .apply();
                            }
                        });
                        // a rewarded ad is shown once: load the next one
                        rewardedAd = null;
                        loadRewardedAd();
                    } else {
                        UiUtils.showToast(PurchaseActivity.this, getString(R.string.reward_ad_in_not_available), false);
                    }
                }
            });
        }

        // set status bar color
        setStatusBarColor(R.color.statusbar);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * POSTING delivers the event on whichever thread posts it, with no switch to the main thread,
     * and then re-reads BillingManager's current state.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(PurchaseUpdateEvent event) {

        refreshPurchaseState();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Re-reads the purchase state each time the screen returns to the foreground, for example
        // after the billing flow closes.
        refreshPurchaseState();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
