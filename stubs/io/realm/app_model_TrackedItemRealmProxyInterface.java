// Stand-in for Realm: the generated proxy interface that app.model.TrackedItem implements, with the methods it overrides.
package io.realm;

public interface app_model_TrackedItemRealmProxyInterface {
    long realmGet$dailyPlanid();
    String realmGet$subtitle();
    String realmGet$title();
    String realmGet$label();
    Double realmGet$latitude();
    int realmGet$order();
    int realmGet$priority();
    Double realmGet$longitude();
}
