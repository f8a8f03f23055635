/*
 * Holds a user entry for a plan as a Realm model with an id, plan id, tag, email, avatar URL and a
 * done flag. The ...Value setters forward to the plain setters, which assign fields directly.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_UserProfileRealmProxyInterface;

public class UserProfile extends RealmObject implements app_model_UserProfileRealmProxyInterface {
    private long id;
    private long planId;

    private String tag;
    private String email;
    private String avatarUrl;

    /**
     * A primitive boolean, so isDone() returns false until setDone(true) is called.
     */
    private boolean isDone;

    public UserProfile() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain UserProfile skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the id field, not a separate timestamp field.
     */
    public long getCreatedAt() {
        // Public getters read through the realmGet$ accessors, so overrides of those methods decide
        // what callers get.
        return realmGet$id();
    }

    public String getTag() {
        return realmGet$tag();
    }

    /**
     * The email is stored exactly as passed; no format check or trimming happens in setEmail.
     */
    public String getEmail() {
        return realmGet$email();
    }

    public boolean isDone() {
        return realmGet$isDone();
    }

    public void setDoneValue(boolean done) {
        setDone(done);
    }

    public void setPlanIdValue(long planId) {
        setPlanId(planId);
    }

    public void setTagValue(String tag) {
        setTag(tag);
    }

    public void setEmailValue(String email) {
        setEmail(email);
    }

    @Override
    public long realmGet$planId() {
        return planId;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isDone() {
        return isDone;
    }

    /**
     * No public getter or setter here touches avatarUrl; it is reached only through this accessor.
     */
    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    public void setDone(boolean done) {
        this.isDone = done;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
