/*
 * Checks the three row lists CsvExporter builds for one trip (schedule, diary and expenses), each
 * a header row followed by data rows as string arrays. Each test works on the trip that
 * DataScreen.trip("Kansai") stores, with its DateRecord days read in day order into days. The item
 * and expense helpers add rows inside Realm transactions, and date(n) gives the three leading
 * cells expected for day n. Assertions join each row with commas, so a comma inside a value shows
 * up as a missing piece: "Arrival, KIX" must come out as "Arrival KIX".
 */
package app.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.backup.DataScreen;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.TrackedItem;
import app.model.Venue;
import app.model.WeightedRecord;
import app.util.TripShareUtils;
import io.realm.Realm;

/** The rows, and their order, of the three CSV files a trip is exported to. */
@RunWith(RobolectricTestRunner.class)
public class CsvExporterTest {
    /**
     * JUnit builds a new instance for each test method, so these fields, including the trip stored
     * by DataScreen.trip, are set up again before every test.
     */
    private final Realm realm = Realm.getDefaultInstance();
    private final long planId = DataScreen.trip("Kansai");
    /**
     * Sorted by the day field so days.get(n - 1) is trip day n, the indexing that date and item
     * rely on.
     */
    private final List<DateRecord> days = realm.where(DateRecord.class).equalTo("planId", planId).findAll().sort("day");

    /** "yyyy,MM,d" of trip day n (1-based), as the CSV splits it. */
    private String date(int n) {
        // The pattern holds two commas, so one formatted date fills the year, month and day cells,
        // with the day unpadded and the month padded to two digits.
        return new SimpleDateFormat("yyyy,MM,d").format(days.get(n - 1).getDate());
    }

    /**
     * Picks the listed cells in the order given, so an expected string can skip columns the test
     * does not check.
     */
    private static List<String> columns(String[] row, int... indexes) {
        List<String> picked = new ArrayList<>();
        for (int i : indexes) {
            picked.add(row[i]);
        }
        return picked;
    }

    /**
     * The item points at its day through that DateRecord's getCreatedAt value, not its id; minutes
     * go to the priority field, which the schedule prints as a clock time.
     */
    private void item(int day, int order, String title, int minutes) {
        TrackedItem item = realm.createObject(TrackedItem.class);
        item.setDailyPlanIdValue(days.get(day - 1).getCreatedAt());
        item.setOrderValue(order);
        item.setTitleValue(title);
        item.setPriorityValue(minutes);
    }

    @Test
    public void scheduleRowsFollowTheTripDaysThenTheItemOrder() {
        realm.beginTransaction();
        // Inserted out of order (day 2 before day 1, order 1 before order 0) so the expected rows
        // prove the exporter sorts by trip day, then by order.
        item(2, 1, "Castle", 600);
        item(2, 0, "Temple", 545);
        // Minutes 0 exports as a blank time cell, and the comma in this title must be dropped from
        // the plan cell.
        item(1, 0, "Arrival, KIX", 0);
        realm.commitTransaction();

        List<String[]> rows = CsvExporter.buildScheduleRows(realm, planId);
        assertEquals(Arrays.asList("year", "month", "day", "time", "plan", "detail", "country", "city", "latitude", "longitude", "map"),
                Arrays.asList(rows.get(0)));
        // One header row plus one row per item.
        assertEquals(4, rows.size());
        assertEquals(date(1) + ", ,Arrival KIX, ,Japan, , , , ", String.join(",", rows.get(1)));
        // 545 minutes is 9 h 5 min, printed as 09:05; 600 becomes 10:00 in the next row.
        assertEquals(date(2) + ",09:05,Temple, ,Japan, , , , ", String.join(",", rows.get(2)));
        assertEquals(date(2) + ",10:00,Castle, ,Japan, , , , ", String.join(",", rows.get(3)));
    }

    @Test
    public void diaryRowsFollowTheTripDaysAndSkipDaysWithoutCountry() {
        // Each trip day already has a DatedEntry, so sorting by day makes entries.get(1) day 2 and
        // entries.get(2) day 3.
        List<DatedEntry> entries = realm.where(DatedEntry.class).equalTo("planId", planId).findAll().sort("day");
        realm.beginTransaction();
        entries.get(2).setTitleValue("Shopping");
        // Only days 2 and 3 get a country code, so day 1 must be left out of the export; the code
        // JP is written as the country name Japan.
        entries.get(2).setCodeValue("JP");
        entries.get(1).setTitleValue("Dinner");
        entries.get(1).setCodeValue("JP");
        entries.get(1).setNameValue("Osaka, Kita");
        realm.commitTransaction();

        List<String[]> rows = CsvExporter.buildDiaryRows(realm, planId);
        assertEquals(Arrays.asList("year", "month", "day", "order", "diary", "country", "city"), Arrays.asList(rows.get(0)));
        // Header plus the two days that have a country.
        assertEquals(3, rows.size());
        assertEquals(date(2) + ",0,Dinner,Japan,Osaka Kita", String.join(",", rows.get(1)));
        // Day 3 has no city name, so its city cell holds a single space like the other empty
        // cells.
        assertEquals(date(3) + ",0,Shopping,Japan, ", String.join(",", rows.get(2)));
    }

    @Test
    public void expenseRowsFollowDateAndTimeThenTheRates() {
        realm.beginTransaction();
        // A Venue serves as the exchange rate here: city is the foreign currency, score the rate
        // and street the standard currency, so 1 USD = 150 JPY.
        Venue rate = realm.createObject(Venue.class);
        rate.setCityValue("USD");
        rate.setScoreValue(150);
        rate.setStreetValue("JPY");
        TripShareUtils.findTrip(realm, planId).getExchangeRateList().add(rate);
        realm.commitTransaction();
        // Added out of order; rows must come out by date, then time: day 1 at 0 minutes, day 1 at
        // 480 (08:00), day 2 at 600 (10:00).
        expense(days.get(1).getDate(), 600, 1000, "JPY");
        expense(days.get(0).getDate(), 480, 20, "USD");
        expense(days.get(0).getDate(), 0, 300, "JPY");

        List<String[]> rows = CsvExporter.buildExpenseRows(RuntimeEnvironment.getApplication(), realm, planId);
        // The header has 17 columns; the data checks below read only nine of them.
        assertEquals(17, rows.get(0).length);
        // Three expense rows, then a one-cell label row and one row per rate.
        assertEquals(6, rows.size());
        // date, time, origin exp., origin cur., std exp., std cur., num of persons
        assertEquals(date(1) + ", ,300,JPY,300,JPY,1", String.join(",", columns(rows.get(1), 0, 1, 2, 3, 8, 9, 10, 11, 12)));
        // 20 USD at 150 gives a standard amount of 3000, written with a grouping comma, so the
        // joined string shows it as "3,000".
        assertEquals(date(1) + ",08:00,20,USD,3,000,JPY,1", String.join(",", columns(rows.get(2), 0, 1, 2, 3, 8, 9, 10, 11, 12)));
        // A JPY expense in a JPY-standard trip keeps its amount, 1,000 in both amount columns.
        assertEquals(date(2) + ",10:00,1,000,JPY,1,000,JPY,1", String.join(",", columns(rows.get(3), 0, 1, 2, 3, 8, 9, 10, 11, 12)));
        assertEquals(Arrays.asList("savetrip_currency_rate"), Arrays.asList(rows.get(4)));
        // The rate row reads as "1 USD" equals 150.0 of the standard currency.
        assertEquals(Arrays.asList("1 USD", "150.0", "JPY"), Arrays.asList(rows.get(5)));
    }

    /**
     * Each call commits its own transaction. The primary key comes from TripShareUtils.nextId over
     * the id field; name holds the currency code and code holds the label text.
     */
    private void expense(Date date, int minutes, double amount, String currency) {
        realm.beginTransaction();
        WeightedRecord record = realm.createObject(WeightedRecord.class, TripShareUtils.nextId(realm, WeightedRecord.class, "id"));
        record.setPlanIdValue(planId);
        record.setDate(date);
        record.setTimeValue(minutes);
        record.setWeightValue(amount);
        record.setNameValue(currency);
        record.setCodeValue("Lunch");
        realm.commitTransaction();
    }
}
