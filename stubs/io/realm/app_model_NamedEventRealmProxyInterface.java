// Stand-in for Realm: the generated proxy interface that app.model.NamedEvent implements, with the methods it overrides.
package io.realm;

public interface app_model_NamedEventRealmProxyInterface {
    String realmGet$name();
    long realmGet$timestamp();
}
