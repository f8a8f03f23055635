/*
 * Holds a reminder for a plan as a Realm model, with a title, subtitle, location, priority,
 * category and note, plus due date, id and tag fields. Each of the seven ...Value setters forwards
 * to the plain setter of the same name, which assigns its field directly with no checks. Reads go
 * the other way, through the realmGet$ accessors, so a value set through either setter style is
 * seen by the same getter.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.app_model_ReminderRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Reminder extends RealmObject implements app_model_ReminderRealmProxyInterface {
    /**
     * dueDate, id and tag get no public setter here; they are read through realmGet$dueDate(),
     * realmGet$id() and realmGet$tag().
     */
    private Date dueDate;
    private String location;
    private String title;
    private String subtitle;
    /**
     * A primitive int, so a reminder whose priority was never set reads 0.
     */
    private int priority;
    private String category;
    private String note;

    private long planId;
    private long id;
    private String tag;

    public Reminder() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain Reminder skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Any int, negative included, passes straight through to setPriority; no range is enforced.
     */
    public void setPriorityValue(int priority) {
        setPriority(priority);
    }

    public void setCategoryValue(String category) {
        setCategory(category);
    }

    public void setNoteValue(String note) {
        setNote(note);
    }

    /**
     * Getters read through the realmGet$ accessors, so overrides of those methods decide what
     * callers see.
     */
    public String getTitle() {
        return realmGet$title();
    }

    public String getLocation() {
        return realmGet$location();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    /**
     * Returns the id field via realmGet$id(), not a separate timestamp field.
     */
    public long getCreatedAt() {
        return realmGet$id();
    }

    public long getPlanId() {
        return realmGet$planId();
    }

    public int getPriority() {
        return realmGet$priority();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getNote() {
        return realmGet$note();
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public void setLocationValue(String location) {
        setLocation(location);
    }

    public void setSubtitleValue(String subtitle) {
        setSubtitle(subtitle);
    }

    public void setPlanIdValue(long planId) {
        setPlanId(planId);
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$category() {
        return category;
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
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Date realmGet$dueDate() {
        return dueDate;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    /**
     * Setters store the reference as given; null is accepted and makes the matching getter return
     * null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
