package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.k1_2;

import java.util.ArrayList;
import java.util.Date;

/**
 * The public getters read through the k1_2 methods (A, c, T, and so on), each of which returns its
 * backing field. tags is read and written directly.
 */
public class PlanData extends RealmObject implements k1_2 {

    private long id;

    /**
     * Dates are stored in the form of java.util.Date's deprecated getters: year minus 1900, a
     * zero-based month, and the day of month as is. 3 March 2024 is stored as 124, 2, 3.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    private int endYear;
    private int endMonth;
    private int endDay;

    private String title;
    private int position;
    private boolean completed;

    private String notes;

    private ArrayList<String> tags;
    private RealmList<String> personList;

    private String currencyCode;
    private Date currencyGetDate;
    private RealmList<Venue> exchangeRateList;

    private RealmList<NamedEvent> cashBudgetList;

    private RealmList<String> customCategoryList;
    private RealmList<String> customTagList;

    public PlanData() {
    }

    public RealmList<NamedEvent> getCashBudgetList() {
        return A();
    }

    public String getCurrencyCode() {
        return c();
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getPosition() {
        return T();
    }

    public String getNotes() {
        return f();
    }

    public Date getCurrencyGetDate() {
        return v();
    }

    public RealmList<String> getCustomCategoryList() {
        return U();
    }

    public RealmList<String> getCustomTagList() {
        return K();
    }
    /**
     * Rebuilds the end date in the default time zone at 00:00:01. That is one second after
     * getStartDate's time on the same day, so a one-day plan still ends after it starts.
     */
    public Date getEndDate() {
        return new Date(W(), Q(), N(), 0, 0, 1);
    }

    public RealmList<Venue> getExchangeRateList() {
        return a0();
    }

    public long getRecordId() {
        return b();
    }

    public RealmList<String> getPersonList() {
        return r();
    }

    /**
     * Midnight in the default time zone on the stored start day.
     */
    public Date getStartDate() {
        return new Date(L(), x(), Z(), 0, 0, 0);
    }

    public String getTitle() {
        return R();
    }

    public boolean isCompleted() {
        return I();
    }

    public void changeCurrencyCode(String currencyCode) {
        setCurrencyCode(currencyCode);
    }

    public void setTags(ArrayList<String> tags) {this.tags = tags;}

    public void changePosition(int position) {this.setPosition(position);};

    public void changeNotes(String notes) { setNotes(notes); }

    public void changeCurrencyGetDate(Date currencyGetDate) {
        setCurrencyGetDate(currencyGetDate);
    }

    /**
     * Keeps only the calendar day of endDate as read in the default time zone, and drops the time
     * of day. endDate must not be null.
     */
    public void changeEndDate(Date endDate) {
        setEndYear(endDate.getYear());
        setEndMonth(endDate.getMonth());
        setEndDay(endDate.getDate());
    }

    public void changeCompleted(boolean completed) {
        setCompleted(completed);
    }

    /**
     * Same split as changeEndDate. startDate must not be null, and its time of day is dropped.
     */
    public void changeStartDate(Date startDate) {
        setStartYear(startDate.getYear());
        setStartMonth(startDate.getMonth());
        setStartDay(startDate.getDate());
    }

    public void changeTitle(String title) {
        setTitle(title);
    }

    @Override
    public RealmList A() {
        return cashBudgetList;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean I() {
        return completed;
    }

    @Override
    public RealmList K() {
        return customTagList;
    }

    @Override
    public int L() {
        return startYear;
    }

    @Override
    public int N() {
        return endDay;
    }

    @Override
    public int Q() {
        return endMonth;
    }

    @Override
    public String R() {
        return title;
    }

    @Override
    public int T() {
        return position;
    }

    @Override
    public RealmList U() {
        return customCategoryList;
    }

    @Override
    public int W() {
        return endYear;
    }

    @Override
    public int Z() {
        return startDay;
    }

    @Override
    public RealmList a0() {
        return exchangeRateList;
    }

    @Override
    public long b() {
        return id;
    }

    @Override
    public String c() {
        return currencyCode;
    }

    @Override
    public String f() {
        return notes;
    }

    @Override
    public RealmList r() {
        return personList;
    }

    @Override
    public Date v() {
        return currencyGetDate;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Override
    public int x() {
        return startMonth;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setCurrencyGetDate(Date currencyGetDate) {
        this.currencyGetDate = currencyGetDate;
    }

}
