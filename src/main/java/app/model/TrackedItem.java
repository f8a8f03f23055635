/*
 * Holds one tracked item of a daily plan as a Realm model: a title, subtitle, optional latitude
 * and longitude, a label, an order and a priority. Each ...Value setter forwards to the plain
 * setter of the same name, which assigns its field directly. Reads go through the realmGet$
 * accessors.
 */
package app.model;

import io.realm.app_model_TrackedItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class TrackedItem extends RealmObject implements app_model_TrackedItemRealmProxyInterface {
    /**
     * setDailyPlanId and setDailyPlanIdValue write this field; it is read back only through
     * realmGet$dailyPlanid(), since no public getter returns it.
     */
    private long dailyPlanid;
    private String title;
    private String subtitle;

    /**
     * Boxed Doubles, so a missing coordinate is null rather than 0.0, and unboxing getLatitude()
     * or getLongitude() into a double then throws NullPointerException.
     */
    private Double latitude, longitude;
    /**
     * No setter writes label in this class; it is read only through realmGet$label().
     */
    private String label;

    /**
     * order and priority read as 0 until set.
     */
    private int order;
    private int priority;

    public TrackedItem() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain TrackedItem skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setPriorityValue(int priority) {
        setPriority(priority);
    }

    public String getTitle() {
        // Getters read through the realmGet$ accessors, so overrides of those methods
        // decide the results.
        return realmGet$title();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    /**
     * Returns null when no latitude was set, because the field is a boxed Double.
     */
    public Double getLatitude() {
        return realmGet$latitude();
    }

    public Double getLongitude() {
        return realmGet$longitude();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public int getPriority() {
        return realmGet$priority();
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public void setDailyPlanIdValue(long dailyPlanId) {
        setDailyPlanId(dailyPlanId);
    }

    public void setSubtitleValue(String subtitle) {
        setSubtitle(subtitle);
    }

    /**
     * Accepts null, which clears a previously stored latitude.
     */
    public void setLatitudeValue(Double latitude) {
        setLatitude(latitude);
    }

    public void setLongitudeValue(Double longitude) {
        setLongitude(longitude);
    }

    /**
     * No bounds are checked; any int, including negative or repeated values, is stored as given.
     */
    public void setOrderValue(int order) {
        setOrder(order);
    }

    @Override
    public long realmGet$dailyPlanid() {
        return dailyPlanid;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public Double realmGet$latitude() {
        return latitude;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public Double realmGet$longitude() {
        return longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDailyPlanId(long dailyPlanId) {
        this.dailyPlanid = dailyPlanId;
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

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
