// Stand-in for Realm: the generated proxy interface that app.model.Reminder implements, with the methods it overrides.
package io.realm;

public interface app_model_ReminderRealmProxyInterface {
    int realmGet$priority();
    String realmGet$note();
    String realmGet$category();
    long realmGet$planId();
    long realmGet$id();
    String realmGet$subtitle();
    String realmGet$tag();
    String realmGet$title();
    java.util.Date realmGet$dueDate();
    String realmGet$location();
}
