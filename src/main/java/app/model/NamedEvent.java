package app.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_NamedEventRealmProxyInterface;

public class NamedEvent extends RealmObject implements app_model_NamedEventRealmProxyInterface {
    long timestamp;
    String name;

    public NamedEvent() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain NamedEvent skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getTimestamp() {
        // Getters read through realmGet$timestamp() and realmGet$name(), so overrides of those
        // methods decide what callers see.
        return realmGet$timestamp();
    }

    public String getName() {
        return realmGet$name();
    }

    public void setTimestampValue(long timestamp) {
        setTimestamp(timestamp);
    }

    public void setNameValue(String name) {
        setName(name);
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }
}
