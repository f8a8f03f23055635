// Stand-in for Realm: the generated proxy interface that app.model.TextPair implements, with the methods it overrides.
package io.realm;

public interface app_model_TextPairRealmProxyInterface {
    String realmGet$value();
    String realmGet$label();
}
