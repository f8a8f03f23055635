package app.model;

import io.realm.c1_2;
import io.realm.RealmObject;
import io.realm.internal.n_2;

import java.util.Date;

public class DateRecord extends RealmObject implements c1_2 {
    private long planId;
    private long id;
    private int day;
    private String countryCode;
    private String name;
    private int year;
    private int month;
    private int dayofmonth;
    private String note;

    public DateRecord() {
        // H() runs only when the instance is also an n_2; a plain DateRecord skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
        }
    }

    public void setNoteValue(String note) {
        setNote(note);
    }

    public void setUpdatedAtValue(long updatedAt) {
        setUpdatedAt(updatedAt);
    }

    public String getName() {
        return e();
    }

    public String getCode() {
        return c();
    }

    /**
     * The deprecated Date(int, int, int) takes the year minus 1900, a 0-based month and a day of
     * month, matching what setDate stores. The result is local midnight. Out-of-range days roll
     * over: year 123, month 1, day 30 gives 2 March 2023.
     */
    public Date getDate() {
        return new Date(g(), h(), j());
    }

    public int getSequence() {
        return i();
    }

    public String getNote() {
        return d();
    }

    public long getCreatedAt() {
        return b();
    }

    public long getUpdatedAt() {
        return a();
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

    public void setMonth(int month) {
        this.month = month;
    }

    public void setUpdatedAt(long updatedAt) {
        this.planId = updatedAt;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
