package app.model;

import io.realm.RealmObject;
import io.realm.internal.n_2;
import io.realm.y0_2;

public class UserProfile extends RealmObject implements y0_2 {
    private long id;
    private long planId;

    private String tag;
    private String email;
    private String avatarUrl;

    private boolean isDone;

    public UserProfile() {
        // H() runs only when the instance is also an n_2; a plain UserProfile skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public long getCreatedAt() {
        // Public getters read through b(), y(), n() and b0(), so overrides of those methods decide
        // what callers get.
        return b();
    }

    public String getDisplayName() {
        return y();
    }

    public String getEmail() {
        return n();
    }

    public boolean isVerified() {
        return b0();
    }

    public void setVerifiedValue(boolean verified) {
        setVerified(verified);
    }

    public void setUpdatedAtValue(long updatedAt) {
        setUpdatedAt(updatedAt);
    }

    public void setDisplayNameValue(String displayName) {
        setDisplayName(displayName);
    }

    public void setEmailValue(String email) {
        setEmail(email);
    }

    /**
     * a() returns updatedAt and b() returns createdAt; swapping them would mix up the two
     * timestamps.
     */
    @Override
    public long a() {
        return planId;
    }

    @Override
    public long b() {
        return id;
    }

    @Override
    public boolean b0() {
        return isDone;
    }

    /**
     * avatarUrl is reachable only through d().
     */
    @Override
    public String d() {
        return avatarUrl;
    }

    public void setVerified(boolean verified) {
        this.isDone = verified;
    }

    public void setUpdatedAt(long updatedAt) {
        this.planId = updatedAt;
    }

    @Override
    public String n() {
        return email;
    }

    public void setDisplayName(String displayName) {
        this.tag = displayName;
    }

    @Override
    public String y() {
        return tag;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
