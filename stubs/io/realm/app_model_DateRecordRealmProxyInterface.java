// Stand-in for Realm: the generated proxy interface that app.model.DateRecord implements, with the methods it overrides.
package io.realm;

public interface app_model_DateRecordRealmProxyInterface {
    long realmGet$planId();
    long realmGet$id();
    String realmGet$countryCode();
    String realmGet$note();
    String realmGet$name();
    int realmGet$year();
    int realmGet$month();
    int realmGet$day();
    int realmGet$dayofmonth();
}
