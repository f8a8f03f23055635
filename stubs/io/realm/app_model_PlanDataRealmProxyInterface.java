// Stand-in for Realm: the generated proxy interface that app.model.PlanData implements, with the methods it overrides.
package io.realm;

public interface app_model_PlanDataRealmProxyInterface {
    RealmList realmGet$cashBudgetList();
    boolean realmGet$completed();
    RealmList realmGet$customTagList();
    int realmGet$startYear();
    int realmGet$endDay();
    int realmGet$endMonth();
    String realmGet$title();
    int realmGet$position();
    RealmList realmGet$customCategoryList();
    int realmGet$endYear();
    int realmGet$startDay();
    RealmList realmGet$exchangeRateList();
    long realmGet$id();
    String realmGet$currencyCode();
    String realmGet$notes();
    RealmList realmGet$personList();
    java.util.Date realmGet$currencyGetDate();
    int realmGet$startMonth();
}
