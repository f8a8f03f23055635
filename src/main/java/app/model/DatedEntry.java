package app.model;

import io.realm.e1_2;
import io.realm.RealmObject;
import io.realm.internal.n_2;

import java.util.Date;

public class DatedEntry extends RealmObject implements e1_2 {
    private String title;
    private String countryCode;
    private String name;

    private long planId;
    private long id;

    private int day;
    private int order;

    private int year;
    private int month;
    private int dayofmonth;

    private String tag;

    private String note;

    public DatedEntry() {
        // H() runs only when the instance is also an n_2; a plain DatedEntry skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public void setNameValue(String name) {
        setName(name);
    }

    public void setCodeValue(String code) {
        setCode(code);
    }

    /**
     * This keeps only the local calendar fields and drops the time of day. For example, 15 March
     * 2024 14:30 becomes year 124, month 2, day 15. A null date throws NullPointerException.
     */
    public void setDate(Date date) {
        setYear(date.getYear());
        setMonth(date.getMonth());
        setDay(date.getDate());
    }

    public void setSequenceValue(int sequence) {
        setSequence(sequence);
    }

    public void setNoteValue(String note) {
        setNote(note);
    }

    public void setCountValue(int count) {
        setCount(count);
    }

    public void setTagValue(String tag) {
        setTag(tag);
    }

    public void setUpdatedAtValue(long updatedAt) {
        setUpdatedAt(updatedAt);
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public String getName() {
        return e();
    }

    public String getCode() {
        return c();
    }

    /**
     * The deprecated constructor takes the year minus 1900 and a 0-based month, matching setDate,
     * and yields local midnight. Year 123, month 1, day 30 rolls over to 2 March 2023.
     */
    public Date getDate() {
        return new Date(g(), h(), j());
    }

    public int getSequence() {
        return i();
    }

    public long getCreatedAt() {
        return b();
    }

    public int getCount() {
        return o();
    }

    public String getTag() {
        return m();
    }

    public long getUpdatedAt() {
        return a();
    }

    /**
     * The title is read through n(), the tag through m() and the count through o(), so overrides
     * of those methods decide what these getters return.
     */
    public String getTitle() {
        return n();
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
        return countryCode;
    }

    @Override
    public String d() {
        return note;
    }

    @Override
    public String e() {
        return name;
    }

    @Override
    public int g() {
        return year;
    }

    @Override
    public int h() {
        return month;
    }

    @Override
    public int i() {
        return day;
    }

    @Override
    public int j() {
        return dayofmonth;
    }

    @Override
    public String m() {
        return tag;
    }

    @Override
    public String n() {
        return title;
    }

    @Override
    public int o() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.countryCode = code;
    }

    public void setDay(int day) {
        this.dayofmonth = day;
    }

    public void setSequence(int sequence) {
        this.day = sequence;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setCount(int count) {
        this.order = count;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUpdatedAt(long updatedAt) {
        this.planId = updatedAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
