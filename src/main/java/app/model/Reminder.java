package app.model;

import io.realm.RealmObject;
import io.realm.i1_2;
import io.realm.internal.n_2;

import java.util.Date;

public class Reminder extends RealmObject implements i1_2 {
    private Date dueDate;
    private String location;
    private String title;
    private String subtitle;
    private int priority;
    private String category;
    private String note;

    private long planId;
    private long id;
    private String tag;

    public Reminder() {
        // H() runs only when the instance is also an n_2; a plain Reminder skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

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
     * Getters read through e(), s(), c(), J(), Y() and S(), so overrides of those methods decide
     * what callers see.
     */
    public String getTitle() {
        return e();
    }

    public String getLocation() {
        return s();
    }

    public String getSubtitle() {
        return c();
    }

    public long getCreatedAt() {
        return b();
    }

    public long getUpdatedAt() {
        return a();
    }

    public int getPriority() {
        return J();
    }

    public String getCategory() {
        return Y();
    }

    public String getNote() {
        return S();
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

    public void setUpdatedAtValue(long updatedAt) {
        setUpdatedAt(updatedAt);
    }

    @Override
    public int J() {
        return priority;
    }

    @Override
    public String S() {
        return note;
    }

    @Override
    public String Y() {
        return category;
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
    public String c() {
        return subtitle;
    }

    /**
     * The tag is reachable only through d().
     */
    @Override
    public String d() {
        return tag;
    }

    @Override
    public String e() {
        return title;
    }

    /**
     * This returns the stored Date itself, not a copy, so a caller calling setTime on it changes
     * this reminder's due date. The value is null until it has been assigned.
     */
    @Override
    public Date j() {
        return dueDate;
    }

    @Override
    public String s() {
        return location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUpdatedAt(long updatedAt) {
        this.planId = updatedAt;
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
