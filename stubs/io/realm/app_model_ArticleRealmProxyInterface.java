// Stand-in for Realm: the generated proxy interface that app.model.Article implements, with the methods it overrides.
package io.realm;

public interface app_model_ArticleRealmProxyInterface {
    String realmGet$url();
    long realmGet$planId();
    String realmGet$description();
    String realmGet$cityName();
}
