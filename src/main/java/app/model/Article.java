/*
 * Holds an article as a Realm model with a URL, a title, a description and a plan id. Each of the
 * four ...Value setters forwards to the plain setter of the same name, and the plain setters
 * assign the fields directly. The two public getters read back through the realmGet$ accessors
 * instead.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_model_ArticleRealmProxyInterface;

public class Article extends RealmObject implements app_model_ArticleRealmProxyInterface {
    private String url;
    /**
     * Holds the title: setTitle writes this field and getTitle reads it through
     * realmGet$cityName(), so no separate title field exists.
     */
    private String cityName;
    private String description;
    private long planId;

    public Article() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain Article skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTitle() {
        // Getters read through realmGet$cityName() and realmGet$description(), not the fields, so
        // overrides of those accessors decide the result.
        return realmGet$cityName();
    }

    public String getDescription() {
        return realmGet$description();
    }

    /**
     * Goes through setTitle, so the value lands in cityName; after setTitleValue("Paris"),
     * getTitle() returns "Paris".
     */
    public void setTitleValue(String title) {
        setTitle(title);
    }

    public void setDescriptionValue(String description) {
        setDescription(description);
    }

    public void setUrlValue(String url) {
        setUrl(url);
    }

    public void setPlanIdValue(long planId) {
        setPlanId(planId);
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public long realmGet$planId() {
        return planId;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$cityName() {
        return cityName;
    }

    /**
     * No public getter here returns url or planId; their values are read only through
     * realmGet$url() and realmGet$planId().
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.cityName = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }
}
