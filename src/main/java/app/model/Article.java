package app.model;

import io.realm.h0_2;
import io.realm.internal.n_2;
import io.realm.u0_2;

public class Article extends h0_2 implements u0_2 {
    private String url;
    private String title;
    private String description;
    private long createdAt;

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
        return createdAt;
    }

    @Override
    public String c() {
        return description;
    }

    @Override
    public String e() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
