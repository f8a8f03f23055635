/*
 * Keeps a dated, ordered entry for a plan as a Realm model: the calendar date is split into year,
 * month and day-of-month ints, alongside a sequence number, an order, a tag, a title, a name, a
 * country code and a note. setDate and getDate convert between a java.util.Date and those three
 * date fields using local time. Each ...Value setter forwards to the plain setter of the same
 * name, which assigns its field directly, and every public getter reads through a realmGet$
 * accessor.
 */
package app.model;

import io.realm.app_model_DatedEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class DatedEntry extends RealmObject implements app_model_DatedEntryRealmProxyInterface {
    private String title;
    private String countryCode;
    private String name;

    private long planId;
    private long id;

    /**
     * day holds the sequence number written by setSequence; the calendar day is kept in
     * dayofmonth.
     */
    private int day;
    /**
     * order is independent of the sequence in day; only setOrder and getOrder touch it, and it
     * reads 0 until set.
     */
    private int order;

    /**
     * year counts from 1900 and month is 0-based, following the deprecated Date getters that
     * setDate uses.
     */
    private int year;
    private int month;
    private int dayofmonth;

    private String tag;

    private String note;

    public DatedEntry() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain DatedEntry skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setNameValue(String name) {
        setName(name);
    }

    public void setCodeValue(String code) {
        setCode(code);
    }

    /**
     * 31 December 2022 at 18:00 stores year 122, month 11 and dayofmonth 31; the time of day is
     * lost, and a null date throws NullPointerException.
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

    public void setOrderValue(int order) {
        setOrder(order);
    }

    public void setTagValue(String tag) {
        setTag(tag);
    }

    public void setPlanIdValue(long planId) {
        setPlanId(planId);
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public String getName() {
        return realmGet$name();
    }

    public String getCode() {
        return realmGet$countryCode();
    }

    /**
     * Date normalizes out-of-range parts, so year 123, month 2 and dayofmonth 0 yields 28 February
     * 2023 at local midnight.
     */
    public Date getDate() {
        return new Date(realmGet$year(), realmGet$month(), realmGet$dayofmonth());
    }

    public int getSequence() {
        return realmGet$day();
    }

    /**
     * Returns the id field, not a separate timestamp field.
     */
    public long getCreatedAt() {
        return realmGet$id();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public String getTag() {
        return realmGet$tag();
    }

    public long getPlanId() {
        return realmGet$planId();
    }

    /**
     * The title, tag and order are read through realmGet$title(), realmGet$tag() and
     * realmGet$order(), so overrides of those methods decide what these getters return.
     */
    public String getTitle() {
        return realmGet$title();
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

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.countryCode = code;
    }

    /**
     * Writes dayofmonth, the calendar day, even though a field named day exists.
     */
    public void setDay(int day) {
        this.dayofmonth = day;
    }

    /**
     * Writes the day field, which getSequence reads back.
     */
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

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
