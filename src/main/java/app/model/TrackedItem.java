package app.model;

import io.realm.a1_2;
import io.realm.RealmObject;
import io.realm.internal.n_2;

public class TrackedItem extends RealmObject implements a1_2 {
    private long dailyPlanid;
    private String title;
    private String subtitle;

    /**
     * These are boxed Doubles, so an unset coordinate is null, not 0.0. Unboxing a getter result
     * into a double then throws NullPointerException.
     */
    private Double latitude, longitude;
    private String label;

    /**
     * count and priority read as 0 until set.
     */
    private int order;
    private int priority;

    public TrackedItem() {
        // H() runs only when the instance is also an n_2; a plain TrackedItem skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public void setPriorityValue(int priority) {
        setPriority(priority);
    }

    public String getTitle() {
        // Getters read through X(), G(), l(), q(), o() and p(), so overrides of those methods
        // decide the results.
        return X();
    }

    public String getSubtitle() {
        return G();
    }

    public Double getLatitude() {
        return l();
    }

    public Double getLongitude() {
        return q();
    }

    public int getCount() {
        return o();
    }

    public int getPriority() {
        return p();
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public void setStartTimeValue(long startTime) {
        setStartTime(startTime);
    }

    public void setSubtitleValue(String subtitle) {
        setSubtitle(subtitle);
    }

    public void setLatitudeValue(Double latitude) {
        setLatitude(latitude);
    }

    public void setLongitudeValue(Double longitude) {
        setLongitude(longitude);
    }

    public void setCountValue(int count) {
        setCount(count);
    }

    @Override
    public long F() {
        // dailyPlanid is readable only through F(), and label only through d().
        return dailyPlanid;
    }

    @Override
    public String G() {
        return subtitle;
    }

    @Override
    public String X() {
        return title;
    }

    @Override
    public String d() {
        return label;
    }

    @Override
    public Double l() {
        return latitude;
    }

    @Override
    public int o() {
        return order;
    }

    @Override
    public int p() {
        return priority;
    }

    @Override
    public Double q() {
        return longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartTime(long startTime) {
        this.dailyPlanid = startTime;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setCount(int count) {
        this.order = count;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
