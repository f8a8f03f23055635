package app.model;

import io.realm.RealmObject;
import io.realm.internal.n_2;
import io.realm.s0_2;

public class NamedEvent extends RealmObject implements s0_2 {
    long timestamp;
    String name;

    public NamedEvent() {
        // H() runs only when the instance is also an n_2; a plain NamedEvent skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public long getTimestamp() {
        // Getters read through k() and f(), so overrides of those methods decide what callers see.
        return k();
    }

    public String getName() {
        return f();
    }

    public void setTimestampValue(long timestamp) {
        setTimestamp(timestamp);
    }

    public void setNameValue(String name) {
        setName(name);
    }

    @Override
    public String f() {
        return name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long k() {
        return timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }
}
