/*
 * Stores a dated record for a plan as a Realm model, with the calendar date split into year, month
 * and day-of-month ints, plus a sequence number, a country code, a name and a note. setDate breaks
 * a java.util.Date into the three date fields and getDate rebuilds a Date from them. The ...Value
 * setters forward to the plain setters, which assign fields directly.
 */
package app.model;

import io.realm.app_model_DateRecordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class DateRecord extends RealmObject implements app_model_DateRecordRealmProxyInterface {
    private long planId;
    private long id;
    /**
     * Holds the sequence, not the calendar day: setSequence writes it and getSequence reads it,
     * while the day of the month lives in dayofmonth.
     */
    private int day;
    private String countryCode;
    private String name;
    /**
     * Uses Date's old encoding: years since 1900 and a 0-based month, so 2023 is stored as 123 and
     * July as 6.
     */
    private int year;
    private int month;
    private int dayofmonth;
    private String note;

    public DateRecord() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain DateRecord skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setNoteValue(String note) {
        setNote(note);
    }

    public void setPlanIdValue(long planId) {
        setPlanId(planId);
    }

    public String getName() {
        return realmGet$name();
    }

    public String getCode() {
        return realmGet$countryCode();
    }

    /**
     * The deprecated Date(int,int,int) constructor builds local midnight and normalizes overflow,
     * so year 123 with month 12 gives a date in January 2024.
     */
    public Date getDate() {
        return new Date(realmGet$year(), realmGet$month(), realmGet$dayofmonth());
    }

    public int getSequence() {
        return realmGet$day();
    }

    public String getNote() {
        return realmGet$note();
    }

    public long getCreatedAt() {
        return realmGet$id();
    }

    public long getPlanId() {
        return realmGet$planId();
    }

    public void setNameValue(String name) {
        setName(name);
    }

    public void setCodeValue(String code) {
        setCode(code);
    }

    /**
     * The deprecated getters mean 5 July 2023 at 14:30 stores year 123, month 6 and dayofmonth 5,
     * dropping the time of day; a null date throws NullPointerException.
     */
    public void setDate(Date date) {
        setYear(date.getYear());
        setMonth(date.getMonth());
        // setDay writes dayofmonth, not the day field that holds the sequence.
        setDay(date.getDate());
    }

    public void setSequenceValue(int sequence) {
        setSequence(sequence);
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
    public String realmGet$countryCode() {
        return countryCode;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$year() {
        return year;
    }

    @Override
    public int realmGet$month() {
        return month;
    }

    @Override
    public int realmGet$day() {
        return day;
    }

    @Override
    public int realmGet$dayofmonth() {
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

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
