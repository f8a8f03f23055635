/*
 * Plan record persisted by Realm, holding identity, start and end dates, title, list position,
 * completion flag, notes, currency settings and several string and object lists. Dates are not
 * stored as Date values but split into year, month and day ints in the form that java.util.Date's
 * deprecated getters return, and are rebuilt with its deprecated constructor. Public getters go
 * through realmGet$ methods that implement the proxy interface, while the change methods delegate
 * to public setters that write the fields.
 */
package app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.app_model_PlanDataRealmProxyInterface;

import java.util.ArrayList;
import java.util.Date;

/**
 * The public getters read through the realmGet$ accessors, each of which returns its
 * backing field. tags is read and written directly.
 */
public class PlanData extends RealmObject implements app_model_PlanDataRealmProxyInterface {

    private long id;

    /**
     * Start and end components hold the Date getter values: year minus 1900, month counted from 0,
     * and day of month. For 15 March 2024, startYear is 124, startMonth is 2 and startDay is 15.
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
        return realmGet$cashBudgetList();
    }

    public String getCurrencyCode() {
        return realmGet$currencyCode();
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getPosition() {
        return realmGet$position();
    }

    public String getNotes() {
        return realmGet$notes();
    }

    public Date getCurrencyGetDate() {
        return realmGet$currencyGetDate();
    }

    public RealmList<String> getCustomCategoryList() {
        return realmGet$customCategoryList();
    }

    public RealmList<String> getCustomTagList() {
        return realmGet$customTagList();
    }
    /**
     * Rebuilds the end date in the default time zone at 00:00:01, one second later in the day than
     * getStartDate uses. The Date constructor adds 1900 to the stored year and treats the month as
     * 0-based, so stored 124, 2, 15 give 15 March 2024.
     */
    public Date getEndDate() {
        return new Date(realmGet$endYear(), realmGet$endMonth(), realmGet$endDay(), 0, 0, 1);
    }

    public RealmList<Venue> getExchangeRateList() {
        return realmGet$exchangeRateList();
    }

    public long getRecordId() {
        return realmGet$id();
    }

    public RealmList<String> getPersonList() {
        return realmGet$personList();
    }

    /**
     * Same rebuild as getEndDate, but at 00:00:00 local time.
     */
    public Date getStartDate() {
        return new Date(realmGet$startYear(), realmGet$startMonth(), realmGet$startDay(), 0, 0, 0);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public boolean isCompleted() {
        return realmGet$completed();
    }

    /**
     * The change methods are thin wrappers: each forwards to the matching setter with no
     * validation, so a null title, notes or currency code is stored as given.
     */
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
     * Stores the components as Date reports them in the default time zone, so getEndDate returns
     * the same calendar day. A null endDate throws NullPointerException before any field changes.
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
     * Mirror of changeEndDate for the start components; the time of day in startDate is dropped.
     */
    public void changeStartDate(Date startDate) {
        setStartYear(startDate.getYear());
        setStartMonth(startDate.getMonth());
        setStartDay(startDate.getDate());
    }

    public void changeTitle(String title) {
        setTitle(title);
    }

    /**
     * Returns the backing list itself, so a caller of getCashBudgetList works on the same list the
     * record holds.
     */
    @Override
    public RealmList realmGet$cashBudgetList() {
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
    public boolean realmGet$completed() {
        return completed;
    }

    @Override
    public RealmList realmGet$customTagList() {
        return customTagList;
    }

    @Override
    public int realmGet$startYear() {
        return startYear;
    }

    @Override
    public int realmGet$endDay() {
        return endDay;
    }

    @Override
    public int realmGet$endMonth() {
        return endMonth;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$position() {
        return position;
    }

    @Override
    public RealmList realmGet$customCategoryList() {
        return customCategoryList;
    }

    @Override
    public int realmGet$endYear() {
        return endYear;
    }

    @Override
    public int realmGet$startDay() {
        return startDay;
    }

    @Override
    public RealmList realmGet$exchangeRateList() {
        return exchangeRateList;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$currencyCode() {
        return currencyCode;
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    @Override
    public RealmList realmGet$personList() {
        return personList;
    }

    @Override
    public Date realmGet$currencyGetDate() {
        return currencyGetDate;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    @Override
    public int realmGet$startMonth() {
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
