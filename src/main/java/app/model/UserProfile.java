package app.model;

import io.realm.h0_2;
import io.realm.internal.n_2;
import io.realm.y0_2;

public class UserProfile extends h0_2 implements y0_2 {
    private long createdAt;
    private long updatedAt;

    private String displayName;
    private String email;
    private String avatarUrl;

    private boolean verified;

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
        return updatedAt;
    }

    @Override
    public long b() {
        return createdAt;
    }

    @Override
    public boolean b0() {
        return verified;
    }

    /**
     * avatarUrl is reachable only through d().
     */
    @Override
    public String d() {
        return avatarUrl;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String n() {
        return email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String y() {
        return displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
