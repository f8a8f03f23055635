// Stand-in for Realm: the generated proxy interface that app.model.Venue implements, with the methods it overrides.
package io.realm;

public interface app_model_VenueRealmProxyInterface {
    double realmGet$score();
    String realmGet$street();
    String realmGet$city();
}
