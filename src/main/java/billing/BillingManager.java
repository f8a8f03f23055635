/*
 * Wraps the Play Billing client as one shared instance that tracks which in-app products the user
 * owns. init must run before connect, because connect and the queries use the client built there.
 * Once a connection succeeds, owned purchases are fetched and filtered through refund and expiry
 * checks into an SKU-keyed map, and prices are loaded onto the Product constants. New purchases
 * arrive through onPurchasesUpdated and are acknowledged, recorded, saved to the local database
 * and announced on the event bus. The has...Purchase checks read that map and start a fresh
 * purchase query when nothing is found.
 */
package billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.AppConfig;
import app.event.PurchaseUpdateEvent;
import app.model.TextPair;
import app.util.LicenseChecker;
import app.util.PlanUtils;
import app.util.UiUtils;

import org.greenrobot.eventbus.EventBus;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.PurchaseActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONObject;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Created by init. connect, the queries, consume and the purchase flow all dereference it, so
     * init must run first.
     */
    private BillingClient billingClient;
    /**
     * Becomes true only when setup reports OK, and false again on disconnect. connect starts a new
     * connection only while it is false.
     */
    private boolean connected = false;
    /**
     * Overwritten by init from remote config. When true, launchPurchaseFlow refuses to start
     * unless the decrypted license key passes its length check.
     */
    private boolean licenseVerificationEnabled = true;
    /**
     * Null until a decryption in launchPurchaseFlow yields a value, which is then reused on later
     * purchase attempts.
     */
    private String licenseKey;

    /**
     * init seeds every Product SKU with null, so an unowned product and a missing entry both read
     * as null in getPurchase.
     */
    private Map<String, Purchase> purchasesBySku = new HashMap<>();

    /**
     * A purchase listing several SKUs is stored under each of them, so a lookup by any one SKU
     * finds it. An existing entry for that SKU is replaced.
     */
    private void addPurchase(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            purchasesBySku.put(sku, purchase);
            PlanUtils.logDebug(purchasesBySku.toString());
        }
    }

    private void logEvent(String eventName) {
        PlanUtils.sendEventWithLabel("purchase", eventName,
                AppConfig.getInstance().getTag());
    }

    /**
     * Consumes the purchase once its product's duration has passed since the purchase time.
     * Example: a PlaceSearchShort bought at time T lasts 30 days, so it is consumed once now
     * exceeds T + 2,592,000,000 ms. Products with duration 0, such as PremiumVer1, and SKUs
     * matching no Product return false.
     */
    private boolean consumeIfExpired(Purchase purchase) {
        Date curTime = PlanUtils.getCurrentTime();
        Product matchedProduct = null;
        // The break leaves only the inner loop. If more than one Product matched, the last one in
        // declaration order would be kept.
        for (Product product : Product.values()) {
            for (String sku : purchase.getSkus()) {
                if (product.sku.equals(sku)) {
                    matchedProduct = product;
                    break;
                }
            }
        }
        if (matchedProduct != null) {
            if (matchedProduct.durationMillis != 0) {
                // Expiry needs purchase time plus duration to be strictly before now, so a
                // purchase whose period ends exactly now is kept.
                if (purchase.getPurchaseTime() + matchedProduct.durationMillis < curTime.getTime()) {

                    consume(purchase);

                    logEvent(matchedProduct.name() + " consumed");

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Consumes the purchase if its order id is listed in the remote-config JSON under
     * remote_refund_oid. The JSON must have "v" equal to 1, and the string value of every other
     * key is compared as an order id. A parse error, a missing key or a null order id is caught,
     * logged as a refund failure and reported as not refunded.
     */
    private boolean checkRefund(Purchase purchase) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String remoteOrderToBeRefunded = remoteConfig.getString("remote_refund_oid");
            JSONObject jsonObject = new JSONObject(remoteOrderToBeRefunded);
            int version = jsonObject.getInt("v");
            if (version == 1) {
                // The version key is removed before iterating, so it is never compared as an order
                // id.
                jsonObject.remove("v");
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String orderId = jsonObject.getString(key);
                    PlanUtils.logDebugTagged("target refund oid ", orderId);
                    if (purchase.getOrderId().equals(orderId)) {
                        consume(purchase);
                        // Refunding the premium product also clears the order id that saveOrderId
                        // stored.
                        if (purchase.getSkus().contains(Product.PremiumVer1.sku)) {
                            saveOrderId(null);
                        }
                        logEvent("refund done" + orderId);
                        PlanUtils.logDebugTagged("refund done", orderId);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            logEvent("refund fail\n" + e.toString());
        }

        return false;
    }

    /**
     * Returns without waiting for the store. The result reaches only the logs and analytics, so
     * callers such as consumeIfExpired report the purchase as consumed before the server confirms
     * it.
     */
    private void consume(Purchase purchase) {
        if (purchase != null) {
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {

                @Override
                public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                    int resultCode = result.getResponseCode();
                    PlanUtils.logDebug("consume done " + resultCode);

                    logEvent("consume done resCode:" + resultCode + " tkn:" + purchaseToken);
                }
            });
        }
    }

    /**
     * The holder class creates the instance once, when it is first initialized by this call.
     */
    public static BillingManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Asks the store for all three product SKUs and copies each returned price and SkuDetails onto
     * the matching Product constant. launchPurchaseFlow needs that SkuDetails before it can start
     * a flow. Does nothing if init has not built the client, and a non-OK result leaves the
     * constants unchanged.
     */
    private void querySkuDetails() {
        if (billingClient != null) {
            List<String> skuList = new ArrayList<>();
            skuList.add(Product.PremiumVer1.sku);
            skuList.add(Product.PlaceSearchShort.sku);
            skuList.add(Product.PlaceSearchLong.sku);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {

                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                    if (result.getResponseCode() == BillingResponseCode.OK) {

                        for (SkuDetails details : skuDetailsList) {
                            PlanUtils.logDebugTagged("sku", details.getSku() + " " + details.getPrice());

                            for (Product product : Product.values()) {
                                if (product.sku.equals(details.getSku())) {
                                    product.setPrice(details.getPrice());
                                    product.setSkuDetails(details);
                                }
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches owned in-app purchases. Each PURCHASED one is acknowledged if needed and then
     * checked for a refund and for expiry, and only one that is neither refunded nor expired goes
     * into the map. Pending purchases are skipped.
     */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                PlanUtils.logDebug("purchase query " + result.getResponseCode());
                for (Purchase purchase : purchases) {
                    PlanUtils.logDebug("purchase " + purchase.getOrderId() + " " + Arrays.toString(purchase.getSkus().toArray())
                            + " " + purchase.getPurchaseTime());

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledgePurchase(purchase);
                        boolean refunded = checkRefund(purchase);
                        boolean consumed = consumeIfExpired(purchase);

                        if (!refunded && !consumed) {
                            addPurchase(purchase);
                        }
                    }
                }
            }
        });

    }

    /**
     * Stores a premium purchase's order id in the label of the first TextPair row, and ignores
     * other products. An empty table makes get(0) throw, which is caught and reported like any
     * other database error.
     */
    private void saveOrderId(Purchase purchase) {
        // null clears the stored order id (a refunded premium purchase)
        if (purchase == null || purchase.getSkus().contains(Product.PremiumVer1.sku)) {
            try {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                TextPair textPair = realm.where(TextPair.class).findAll().get(0);
                textPair.setLabelText(purchase == null ? null : purchase.getOrderId());
                realm.commitTransaction();
                realm.close();
            } catch (Exception e) {
                PlanUtils.logExceptionAndReport("purchase", e, "oid save fail", true);
            }
        }
    }

    /**
     * Records, saves and announces a purchase only inside the acknowledgement callback, so this
     * path handles only purchased, unacknowledged ones. Already-acknowledged purchases reach the
     * map through queryPurchases instead.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {

                        addPurchase(purchase);

                        saveOrderId(purchase);

                        logEvent("purchase valid ok " + purchase.toString());
                        EventBus.getDefault().post(new PurchaseUpdateEvent());

                        PlanUtils.logDebug(purchase.getOrderId());
                        PlanUtils.logDebug(purchase.getPurchaseToken());
                        PlanUtils.logDebug(purchase.getSignature());
                        PlanUtils.logDebug(Arrays.toString(purchase.getSkus().toArray()));

                    }
                });
            }
        }
    }

    /**
     * Returns this for chaining. When setup succeeds it loads owned purchases and product details,
     * and a disconnect only clears the flag, with no reconnect here.
     */
    public BillingManager connect() {
        if (!connected) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult result) {
                    int code = result.getResponseCode();
                    if (code == BillingResponseCode.OK) {
                        connected = true;
                        PlanUtils.logDebug("billing connected");
                        queryPurchases();

                        querySkuDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    PlanUtils.logDebug("billing disconnected");
                    connected = false;
                }
            });
        }
        return this;
    }

    /**
     * Receives the results of launched purchase flows and passes each purchase to
     * acknowledgePurchase, which records it. Non-OK codes, such as a user cancellation, are only
     * logged.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchaseList) {
        int code = result.getResponseCode();
        PlanUtils.logDebug("purchase update " + code);

        if (code == BillingResponseCode.OK) {
            if (purchaseList == null) {
                PlanUtils.logDebug("purchase null");
                logEvent("response ok but purchase null");
                return;
            }
            for (Purchase purchase : purchaseList) {
                PlanUtils.logDebug("purchase " + purchase.getOrderId() + " " + Arrays.toString(purchase.getSkus().toArray()));

                acknowledgePurchase(purchase);
            }
        } else {
            logEvent("purchase response err code : " + code);
        }
    }

    /**
     * Returns null if no purchase is recorded, the order id is empty, or a timed product has
     * expired. An expired purchase is consumed and its entry reset to null, so later calls return
     * null without consuming again.
     */
    public Purchase getPurchase(Product product) {
        Purchase purchase = purchasesBySku.get(product.sku);

        if (purchase == null || TextUtils.isEmpty(purchase.getOrderId())) {
            return null;
        }

        if (product.durationMillis > 0) {
            if (consumeIfExpired(purchase)) {
                purchasesBySku.put(product.sku, null);
                return null;
            }
        }

        return purchase;
    }

    /**
     * A false result starts an asynchronous purchase query. A purchase missing from the map can
     * therefore show up on a later call, but not on this one.
     */
    public boolean hasPlaceSearchPurchase() {
        boolean result = getPurchase(Product.PlaceSearchShort) != null || getPurchase(Product.PlaceSearchLong) != null;
        if (!result) {
            queryPurchases();
        }
        return result;
    }

    /**
     * Follows the same pattern as hasPlaceSearchPurchase, for the premium product.
     */
    public boolean hasPremiumPurchase() {
        boolean result = getPurchase(Product.PremiumVer1) != null;
        if (!result) {
            queryPurchases();
        }
        return result;
    }

    private BillingManager() {
    }

    private static class InstanceHolder {
        private final static BillingManager instance = new BillingManager();

        static BillingManager get() {
            return instance;
        }
    }

    /**
     * Builds the client once, with this object as the purchase listener and pending purchases
     * enabled, and reloads the license flag from remote config. Each call also resets every
     * product's entry to null, dropping purchases already loaded until the next query.
     */
    public BillingManager init(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        for (Product product : Product.values()) {
            purchasesBySku.put(product.sku, null);
        }

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        licenseVerificationEnabled = remoteConfig.getBoolean("remote_verify_license_key");

        return this;
    }

    /**
     * Starts the store purchase for the product. With verification on, the license key is
     * decrypted from remote config and must be exactly 392 characters long, or a toast is shown
     * and nothing is bought. If the product's details have not loaded yet, they are requested and
     * the method returns, so the user has to try again.
     */
    public void launchPurchaseFlow(final PurchaseActivity activity, final Product product) {
        if (licenseVerificationEnabled) {
            if (TextUtils.isEmpty(licenseKey)) {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                String licenseKeyHex = remoteConfig.getString("remote_license_key");
                byte[] bytes = LicenseChecker.hexToBytes(licenseKeyHex);
                if (bytes != null) {
                    // the first two bytes feed the key derivation, the rest is the encrypted license key
                    SecretKey key = LicenseChecker.buildAesKey(bytes[0], bytes[1], activity);
                    // Takes every byte after the first two. Example: 50 input bytes give a 48-byte
                    // ciphertext.
                    byte[] encryptedBytes = new byte[bytes.length - 2];
                    System.arraycopy(bytes, 2, encryptedBytes, 0, encryptedBytes.length);
                    licenseKey = LicenseChecker.decryptAes(encryptedBytes, key);
                }
            }

            boolean skip = false;
            if (licenseKey == null) {
                skip = true;
            } else if (licenseKey.length() != 392) {
                skip = true;
            }
            if (skip) {
                PlanUtils.logDebug("can't purchase " + licenseKey + "");
                logEvent("can't purchase " + (licenseKey == null ? "licensekey null" : "err len:" + licenseKey.length()));
                UiUtils.showToast(activity, activity.getString(R.string.cannot_be_purchased), true);
                return;
            }
        }
        if (product.skuDetails == null) {
            // the prices have not arrived yet
            querySkuDetails();
            return;
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(product.skuDetails)
                .build();

        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Opens the purchase screen. The purchase itself starts later through launchPurchaseFlow.
     */
    public void openPurchaseActivity(Context context) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        context.startActivity(intent);
    }
}
