/*
 * Fixed list of the three in-app products, each with its store SKU, type and validity period in
 * milliseconds, where 0 means the purchase never expires. Price and SkuDetails start empty and are
 * filled in at runtime by BillingManager's store query. They are therefore mutable state shared by
 * everyone who reads the enum constants.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.TimeUnit;

public enum Product {
    PremiumVer1("premium_ver1", BillingClient.SkuType.INAPP, 0, null, null),
    PlaceSearchShort("place_search_short", SkuType.INAPP, TimeUnit.DAYS.toMillis(30), null, null),
    PlaceSearchLong("place_search_long", SkuType.INAPP, TimeUnit.DAYS.toMillis(90), null, null);
    String price;
    long durationMillis;
    String sku;
    String type;
    SkuDetails skuDetails;

    public long getDurationMillis(){
        return durationMillis;
    }

    public String getPrice(){
        return price;
    }

    public void setSkuDetails(SkuDetails skuDetails){
        this.skuDetails=skuDetails;
    }

    public void setPrice(String price){
        this.price=price;
    }

    Product(String sku, String type, long durationMillis, String price, SkuDetails details){
        this.sku = sku;
        this.type = type;
        this.durationMillis = durationMillis;
        this.price = price;
        this.skuDetails=  null;
    }
}
