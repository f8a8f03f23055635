package app.model;

import io.realm.RealmList;
import io.realm.g1_2;
import io.realm.RealmObject;
import io.realm.internal.n_2;

import java.util.Date;

public class WeightedRecord extends RealmObject implements g1_2 {
    private double weight;
    private String code;
    private String name;

    private String note;
    private Double latitude;
    private Double longitude;
    private int count;
    private RealmList<Integer> labels;

    private long planId;
    private long id;

    private int day;
    private int dayofmonth;
    private int score;
    private int time;
    private int year;
    private int month;
    private String tag;

    public WeightedRecord() {
        // H() runs only when the instance is also an n_2; a plain WeightedRecord skips the call.
        if (this instanceof n_2) {
            ((n_2) this).H();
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

    public void setPriceValue(Double price) {
        setPrice(price);
    }

    public void setDiscountValue(Double discount) {
        setDiscount(discount);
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

    public void setUpdatedAtValue(long updatedAt) {
        setUpdatedAt(updatedAt);
    }

    public void setRankValue(int rank) {
        setRank(rank);
    }

    public double getWeight() {
        return k();
    }

    public int getCount() {
        return w();
    }

    public String getCode() {
        return t();
    }

    public String getName() {
        return f();
    }

    public Date getDate() {
        // The day comes from D() here, not j(). The deprecated constructor takes the year minus
        // 1900 and a 0-based month, so year 124, month 2, day 15 gives 15 March 2024 at local
        // midnight. Out-of-range days roll over into the next month.
        return new Date(g(), h(), D());
    }

    public int getSequence() {
        return i();
    }

    public long getCreatedAt() {
        return b();
    }

    /**
     * price and discount are boxed Doubles and may be null; unboxing either one into a double then
     * throws NullPointerException.
     */
    public Double getPrice() {
        return l();
    }

    public Double getDiscount() {
        return q();
    }

    public String getNote() {
        return z();
    }

    public int getScore() {
        return C();
    }

    /**
     * r() returns the raw RealmList, so this hands it out as RealmList<Integer> through an unchecked
     * conversion with no element check.
     */
    public RealmList<Integer> getLabels() {
        return r();
    }

    public String getTag() {
        return m();
    }

    public long getUpdatedAt() {
        return a();
    }

    public int getRank() {
        return p();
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
    public int C() {
        return score;
    }

    @Override
    public int D() {
        return dayofmonth;
    }

    @Override
    public String f() {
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

    /**
     * The weight is read through k() and the count through w(), so overrides of those methods
     * decide getWeight and getCount.
     */
    @Override
    public double k() {
        return weight;
    }

    @Override
    public Double l() {
        return latitude;
    }

    @Override
    public String m() {
        return tag;
    }

    @Override
    public int p() {
        return time;
    }

    @Override
    public Double q() {
        return longitude;
    }

    @Override
    public RealmList r() {
        return labels;
    }

    @Override
    public String t() {
        return code;
    }

    @Override
    public int w() {
        return count;
    }

    @Override
    public String z() {
        return note;
    }

    public void setSequence(int sequence) {
        this.day = sequence;
    }

    public void setDay(int day) {
        this.dayofmonth = day;
    }

    public void setPrice(Double price) {
        this.latitude = price;
    }

    public void setDiscount(Double discount) {
        this.longitude = discount;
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

    public void setUpdatedAt(long updatedAt) {
        this.planId = updatedAt;
    }

    public void setRank(int rank) {
        this.time = rank;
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
