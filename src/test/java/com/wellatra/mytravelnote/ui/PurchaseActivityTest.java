/*
 * Drives PurchaseActivity and the BillingManager singleton under Robolectric for three users: an
 * unpaid one, a premium owner and a short place-search buyer. own injects store purchases through
 * BillingClient.addTestPurchase, and open builds the screen. restartRefunding imitates a fresh app
 * start whose remote-config default names an order to refund. After such a start, the billing
 * checks are expected to report that entitlement gone, and any label stored for it cleared.
 */
package com.wellatra.mytravelnote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.model.TextPair;
import billing.BillingManager;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private static PurchaseActivity open() {
        return Robolectric.buildActivity(PurchaseActivity.class).setup().get();
    }

    /**
     * The order id also serves as the purchase token, so each test order is told apart by its id
     * alone. The second Purchase argument is an empty signature.
     */
    private static void own(String sku, String orderId, long purchaseTime) throws Exception {
        BillingClient.addTestPurchase(new Purchase(new JSONObject().put("orderId", orderId).put("purchaseToken", orderId)
                .put("productId", sku).put("purchaseTime", purchaseTime).toString(), ""));
    }

    /** A new start of the app, which refunds the given order (the store then forgets it). */
    private static void restartRefunding(String orderId) {
        // The refund entry is set as a remote-config default, so the re-init below can read it
        // without a fetch. hasPremiumPurchase is called after init only for its effect, and its
        // result is discarded.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap("remote_refund_oid", "{\"v\":1,\"a\":\"" + orderId + "\"}"));
        BillingManager.getInstance().init(RuntimeEnvironment.getApplication());
        BillingManager.getInstance().hasPremiumPurchase();
    }

    @Test
    public void unpaidUserSeesPricesButTheLicenceCheckRefusesTheSaleAndNoRewardIsPaid() {
        PurchaseActivity purchase = open();
        Button buy = purchase.findViewById(R.id.purchase_button);
        // The expected label is the localized premium string followed by a fixed price suffix.
        assertEquals(purchase.getString(R.string.purchase_premium_version) + " - US$0.99", buy.getText().toString());

        buy.performClick();
        // With no owned purchase, a tap on buy only shows the refusal toast, and premium stays
        // false afterwards.
        assertEquals(purchase.getString(R.string.cannot_be_purchased), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.getInstance().hasPremiumPurchase());

        purchase.findViewById(R.id.ad_button).performClick();
        assertEquals(purchase.getString(R.string.reward_ad_in_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.getInstance().hasPlaceSearchPurchase());
    }

    @Test
    public void ownedPremiumIsShownAndARefundTakesItBack() throws Exception {
        // A TextPair row must exist before the screen opens. Once the premium purchase is seen,
        // its label is expected to hold the order id, and the refund later sets it back to null.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(TextPair.class).setValueText("user");
        realm.commitTransaction();
        own("premium_ver1", "GPA.1", System.currentTimeMillis());

        PurchaseActivity purchase = open();
        assertEquals(purchase.getString(R.string.you_are_premium),
                ((Button) purchase.findViewById(R.id.purchase_button)).getText().toString());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.coffee).getVisibility());
        assertEquals("GPA.1", realm.where(TextPair.class).findFirst().realmGet$label());

        restartRefunding("GPA.1");
        assertFalse(BillingManager.getInstance().hasPremiumPurchase());
        assertNull(realm.where(TextPair.class).findFirst().realmGet$label());
    }

    @Test
    public void placeSearchPurchaseLastsItsDaysAndThenExpires() throws Exception {
        // A purchase made 31 days ago is expected to have expired, and one made 29 days ago to be
        // still active. Each is checked twice, and only the second answer is asserted.
        own("place_search_short", "GPA.2", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
        BillingManager.getInstance().hasPlaceSearchPurchase();
        assertFalse(BillingManager.getInstance().hasPlaceSearchPurchase());

        own("place_search_short", "GPA.3", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(29));
        BillingManager.getInstance().hasPlaceSearchPurchase();
        assertTrue(BillingManager.getInstance().hasPlaceSearchPurchase());
        Button shortButton = open().findViewById(R.id.purchase_place_short);
        // While the place-search entitlement is active, the short-purchase button is disabled so
        // it cannot be bought again.
        assertFalse(shortButton.isEnabled());

        restartRefunding("GPA.3");
        assertFalse(BillingManager.getInstance().hasPlaceSearchPurchase());
    }
}
