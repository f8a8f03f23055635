/*
 * Holds a weighted, dated measurement for a plan as a Realm model: a weight, count, score and time
 * value, optional coordinates, a list of integer labels, a code, a name, a tag and a note, with
 * the calendar date split into year, month and day-of-month ints. setDate breaks a java.util.Date
 * into those three fields and getDate rebuilds one, so the two must be used together for a date to
 * survive. Each ...Value setter forwards to the plain setter of the same name, which assigns its
 * field directly.
 */
package app.model;

import io.realm.RealmList;
import io.realm.app_model_WeightedRecordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class WeightedRecord extends RealmObject implements app_model_WeightedRecordRealmProxyInterface {
    /**
     * A primitive double, so an unset weight reads 0.0; score is a separate int and count another
     * int.
     */
    private double weight;
    private String code;
    private String name;

    private String note;
    private Double latitude;
    private Double longitude;
    private int count;
    /**
     * No setter in this class assigns labels, so on a plain instance the field stays null and
     * getLabels() returns null.
     */
    private RealmList<Integer> labels;

    private long planId;
    private long id;

    /**
     * Holds the sequence written by setSequence and read by getSequence, not the calendar day.
     */
    private int day;
    /**
     * Holds the calendar day, written by setDay and read by getDate.
     */
    private int dayofmonth;
    private int score;
    /**
     * A plain int; setTime stores any value with no range check.
     */
    private int time;
    /**
     * year counts from 1900 and month is 0-based, matching the deprecated Date getters used in
     * setDate.
     */
    private int year;
    private int month;
    private String tag;

    public WeightedRecord() {
        // realm$injectObjectContext() runs only when the instance is also a RealmObjectProxy; a
        // plain WeightedRecord skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setWeightValue(double weight) {
        setWeight(weight);
    }

    public void setCountValue(int count) {
        setCount(count);
    }

    public void setCodeValue(String code) {
        setCode(code);
    }

    public void setNameValue(String name) {
        setName(name);
    }

    /**
     * 1 January 2024 at 09:15 stores year 124, month 0 and dayofmonth 1, and the time of day is
     * dropped; a null date throws NullPointerException.
     */
    public void setDate(Date date) {
        setYear(date.getYear());
        setMonth(date.getMonth());
        // setDay writes dayofmonth, leaving the sequence in day untouched.
        setDay(date.getDate());
    }

    public void setSequenceValue(int sequence) {
        setSequence(sequence);
    }

    public void setLatitudeValue(Double latitude) {
        setLatitude(latitude);
    }

    public void setLongitudeValue(Double longitude) {
        setLongitude(longitude);
    }

    public void setNoteValue(String note) {
        setNote(note);
    }

    public void setScoreValue(int score) {
        setScore(score);
    }

    public void setTagValue(String tag) {
        setTag(tag);
    }

    public void setPlanIdValue(long planId) {
        setPlanId(planId);
    }

    public void setTimeValue(int time) {
        setTime(time);
    }

    public double getWeight() {
        return realmGet$weight();
    }

    public int getCount() {
        return realmGet$count();
    }

    public String getCode() {
        return realmGet$code();
    }

    public String getName() {
        return realmGet$name();
    }

    public Date getDate() {
        // The deprecated constructor takes the year minus
        // 1900 and a 0-based month, so year 124, month 2, day 15 gives 15 March 2024 at local
        // midnight. Out-of-range days roll over into the next month.
        return new Date(realmGet$year(), realmGet$month(), realmGet$dayofmonth());
    }

    public int getSequence() {
        return realmGet$day();
    }

    /**
     * Returns the id field via realmGet$id(), not a separate timestamp field.
     */
    public long getCreatedAt() {
        return realmGet$id();
    }

    /**
     * latitude and longitude are boxed Doubles and may be null; unboxing either one into a double then
     * throws NullPointerException.
     */
    public Double getLatitude() {
        return realmGet$latitude();
    }

    public Double getLongitude() {
        return realmGet$longitude();
    }

    public String getNote() {
        return realmGet$note();
    }

    public int getScore() {
        return realmGet$score();
    }

    /**
     * realmGet$labels() returns the raw RealmList, so this hands it out as RealmList<Integer>
     * through an unchecked conversion with no element check.
     */
    public RealmList<Integer> getLabels() {
        return realmGet$labels();
    }

    public String getTag() {
        return realmGet$tag();
    }

    public long getPlanId() {
        return realmGet$planId();
    }

    public int getTime() {
        return realmGet$time();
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
    public int realmGet$score() {
        return score;
    }

    @Override
    public int realmGet$dayofmonth() {
        return dayofmonth;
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

    /**
     * The weight is read through realmGet$weight() and the count through realmGet$count(), so
     * overrides of those methods decide getWeight and getCount.
     */
    @Override
    public double realmGet$weight() {
        return weight;
    }

    @Override
    public Double realmGet$latitude() {
        return latitude;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public int realmGet$time() {
        return time;
    }

    @Override
    public Double realmGet$longitude() {
        return longitude;
    }

    @Override
    public RealmList realmGet$labels() {
        return labels;
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    /**
     * Writes the day field despite the name; setDay below writes dayofmonth instead.
     */
    public void setSequence(int sequence) {
        this.day = sequence;
    }

    public void setDay(int day) {
        this.dayofmonth = day;
    }

    /**
     * Null is accepted here and later makes getLatitude() return null.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
