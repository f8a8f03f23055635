package app.model;

import io.realm.RealmObject;
import io.realm.internal.n_2;
import io.realm.u0_2;

public class Article extends RealmObject implements u0_2 {
    private String url;
    private String cityName;
    private String description;
    private long planId;

    public Article() {
        // H() runs only when the instance is also an n_2; a plain Article skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public String getTitle() {
        // Getters read through e() and c(), not the fields, so overrides of those accessors decide
        // the result.
        return e();
    }

    public String getDescription() {
        return c();
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public void setDescriptionValue(String description) {
        setDescription(description);
    }

    public void setUrlValue(String url) {
        setUrl(url);
    }

    public void setCreatedAtValue(long createdAt) {
        setCreatedAt(createdAt);
    }

    /**
     * url and createdAt are readable only through O() and a().
     */
    @Override
    public String O() {
        return url;
    }

    @Override
    public long a() {
        return planId;
    }

    @Override
    public String c() {
        return description;
    }

    @Override
    public String e() {
        return cityName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.cityName = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedAt(long createdAt) {
        this.planId = createdAt;
    }
}
