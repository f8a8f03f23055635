// Stand-in for Realm: the generated proxy interface that app.model.WeightedRecord implements, with the methods it overrides.
package io.realm;

public interface app_model_WeightedRecordRealmProxyInterface {
    int realmGet$score();
    int realmGet$dayofmonth();
    long realmGet$planId();
    long realmGet$id();
    String realmGet$name();
    int realmGet$year();
    int realmGet$month();
    int realmGet$day();
    double realmGet$weight();
    Double realmGet$latitude();
    String realmGet$tag();
    int realmGet$time();
    Double realmGet$longitude();
    RealmList realmGet$labels();
    String realmGet$code();
    int realmGet$count();
    String realmGet$note();
}
