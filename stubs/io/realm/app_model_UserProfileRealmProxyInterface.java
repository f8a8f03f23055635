// Stand-in for Realm: the generated proxy interface that app.model.UserProfile implements, with the methods it overrides.
package io.realm;

public interface app_model_UserProfileRealmProxyInterface {
    long realmGet$planId();
    long realmGet$id();
    boolean realmGet$isDone();
    String realmGet$avatarUrl();
    String realmGet$email();
    String realmGet$tag();
}
