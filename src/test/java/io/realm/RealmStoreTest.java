/*
 * Exercises the Realm store the app's models live in: setters whose stored field names differ from
 * their Java names, queries and aggregates on the stored names, chained stable sorting, live
 * results against for-each snapshots, deletes, and writing, reopening, restoring and corrupting
 * the store file. Each test takes the default instance after Realm.init and writes its rows inside
 * an explicit transaction.
 */
package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.model.Article;
import app.model.DateRecord;
import app.model.DatedEntry;
import app.model.PlanData;
import app.model.TextPair;
import app.model.TrackedItem;
import app.model.UserProfile;
import app.model.Venue;
import app.model.WeightedRecord;

/** The rules the screens rest on: stored field names, queries, sorting, live results, deletes, the one file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmStoreTest {
    /**
     * The default instance; reassigned when a test reopens the store.
     */
    private Realm realm;

    @Before
    public void open() {
        // init must come before getDefaultInstance; the Robolectric application supplies the
        // context.
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
    }

    /**
     * Creates a DateRecord with the given id as primary key; as the queries below show, sequence
     * is stored as "day", dayOfMonth as "dayofmonth" and the country code as "countryCode".
     */
    private DateRecord day(long id, long planId, int sequence, int dayOfMonth, String country) {
        DateRecord record = realm.createObject(DateRecord.class, id);
        record.setPlanId(planId);
        record.setSequence(sequence);
        record.setDay(dayOfMonth);
        record.setCode(country);
        return record;
    }

    /**
     * Collects getCreatedAt of each record in result order; the assertions compare these with the
     * ids given to createObject.
     */
    private List<Long> ids(List<DateRecord> records) {
        List<Long> ids = new ArrayList<>();
        for (DateRecord record : records) {
            ids.add(record.getCreatedAt());
        }
        return ids;
    }

    @Test
    public void queriesFindTheModelsByTheStoredFieldNames() {
        realm.beginTransaction();
        // With no rows, max returns null rather than zero.
        assertNull(realm.where(DateRecord.class).max("id"));
        day(1, 7, 1, 30, "FR");
        // Record 2 has no country, which the isNotNull query below relies on.
        day(2, 7, 2, 1, null);
        day(3, 7, 3, 2, "IT");
        day(4, 8, 1, 3, "FR");
        UserProfile item = realm.createObject(UserProfile.class, 5L);
        item.setPlanId(7);
        item.setTag("#A");
        item.setDone(true);
        WeightedRecord expense = realm.createObject(WeightedRecord.class, 6L);
        expense.setLatitude(48.8);
        // Record 9 gets only a longitude, so its latitude stays null.
        realm.createObject(WeightedRecord.class, 9L).setLongitude(2.3);
        // Paris appears twice, so distinct on the city name counts two titles.
        for (String city : new String[]{"Paris", "Lyon", "Paris"}) {
            Article article = realm.createObject(Article.class);
            article.setPlanId(7);
            article.setTitle(city);
        }
        realm.commitTransaction();

        // "day" is the trip day (sequence), "dayofmonth" the calendar day.
        assertEquals(3, realm.where(DateRecord.class).equalTo("planId", 7L).equalTo("day", 3).findFirst().getCreatedAt());
        assertEquals(1, realm.where(DateRecord.class).equalTo("dayofmonth", 30).findFirst().getCreatedAt());
        // between is inclusive: trip days 2 and 3 of plan 7 give records 2 and 3, while record 4
        // belongs to plan 8.
        assertEquals(List.of(2L, 3L), ids(realm.where(DateRecord.class).equalTo("planId", 7L).between("day", 2, 3).findAll()));
        assertEquals(List.of(1L, 4L), ids(realm.where(DateRecord.class).equalTo("countryCode", "FR").findAll()));
        // Only record 2, whose country is null, is left out.
        assertEquals(List.of(1L, 3L, 4L), ids(realm.where(DateRecord.class).isNotNull("countryCode").findAll()));
        // max returns the largest id as a Long, here 4.
        assertEquals(4L, realm.where(DateRecord.class).max("id"));
        assertNull(realm.where(DateRecord.class).equalTo("id", 99L).findFirst());
        // The done flag is stored as "isDone".
        assertEquals(1, realm.where(UserProfile.class).equalTo("planId", 7L).equalTo("tag", "#A").equalTo("isDone", true).count());
        // Record 6 is the only one with a latitude.
        assertEquals(6, realm.where(WeightedRecord.class).isNotNull("latitude").findFirst().getCreatedAt());
        assertEquals(1, realm.where(Article.class).equalTo("planId", 7L).equalTo("cityName", "Lyon").count());
        assertEquals(2, realm.where(Article.class).distinct("cityName").findAll().size());
        // The Java name "sequence" is not a stored field, so building the query throws at once.
        assertThrows(IllegalArgumentException.class, () -> realm.where(DateRecord.class).equalTo("sequence", 1));
    }

    @Test
    public void sortIsStableAndTheLastSortGivenIsThePrimaryKey() {
        realm.beginTransaction();
        // Each pair is {sequence, order} for entries 0 to 3.
        int[][] dayOrder = {{2, 1}, {1, 2}, {2, 0}, {1, 1}};
        for (int i = 0; i < dayOrder.length; i++) {
            DatedEntry entry = realm.createObject(DatedEntry.class, (long) i);
            entry.setSequence(dayOrder[i][0]);
            entry.setOrder(dayOrder[i][1]);
        }
        realm.commitTransaction();

        List<Long> ids = new ArrayList<>();
        // The last sort given decides the main order and, being stable, keeps the earlier order
        // among equal days: day 1 holds entries 3 (order 1) and 1 (order 2), day 2 holds 2 (order
        // 0) and 0 (order 1).
        for (DatedEntry entry : realm.where(DatedEntry.class).findAll().sort("order").sort("day")) {
            ids.add(entry.getCreatedAt());
        }
        assertEquals(List.of(3L, 1L, 2L, 0L), ids);
        ids.clear();
        // Day descending puts day 2 first, each day still ordered by ascending order: 2, 0, then
        // 3, 1.
        for (DatedEntry entry : realm.where(DatedEntry.class).findAll()
                .sort(new String[]{"day", "order"}, new Sort[]{Sort.DESCENDING, Sort.ASCENDING})) {
            ids.add(entry.getCreatedAt());
        }
        assertEquals(List.of(2L, 0L, 3L, 1L), ids);
    }

    @Test
    public void resultsAreLiveWhileForEachWalksASnapshot() {
        // Queried before any TextPair exists; the live results still see the one created below.
        RealmResults<TextPair> pairs = realm.where(TextPair.class).findAll();
        realm.beginTransaction();
        realm.createObject(TextPair.class).setValue("uid");
        // The value given to setValue reads back through getValueText.
        assertEquals("uid", pairs.get(0).getValueText());
        for (int i = 0; i < 3; i++) {
            realm.createObject(TrackedItem.class).setDailyPlanId(10);
        }
        // The daily plan id is stored as "dailyPlanid".
        RealmResults<TrackedItem> items = realm.where(TrackedItem.class).equalTo("dailyPlanid", 10L).findAll();
        // For-each walks a snapshot, so all three rows get updated even though each update drops
        // the row from the live query.
        for (TrackedItem item : items) {
            item.setDailyPlanId(20);
        }
        realm.commitTransaction();
        // Once committed, the live results hold no row with daily plan 10.
        assertTrue(items.isEmpty());
        assertEquals(3, realm.where(TrackedItem.class).equalTo("dailyPlanid", 20L).count());

        realm.beginTransaction();
        TrackedItem first = realm.where(TrackedItem.class).findFirst();
        first.deleteFromRealm();
        realm.commitTransaction();
        // The deleted object is still referenced here but no longer valid.
        assertFalse(first.isValid());
        assertEquals(2, realm.where(TrackedItem.class).count());
        realm.beginTransaction();
        realm.where(TrackedItem.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        assertEquals(0, realm.where(TrackedItem.class).count());
    }

    @Test
    public void theStoreIsOneFileThatANewStartAndARestoreReadBack() throws Exception {
        realm.beginTransaction();
        PlanData plan = realm.createObject(PlanData.class, 42L);
        plan.setTitle("Trip");
        // The person names are a list of plain strings, the exchange rates a list of Venue
        // objects.
        plan.getPersonList().add("Ann");
        Venue rate = realm.createObject(Venue.class);
        rate.setCity("EUR");
        plan.getExchangeRateList().add(rate);
        plan.setTags(new ArrayList<>(List.of("FR")));
        realm.createObject(WeightedRecord.class, 1L).getLabels().add(0);
        realm.commitTransaction();
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.db");
        // writeCopyTo saves the committed state to a separate file, used further down as the
        // restore source.
        realm.writeCopyTo(copy);

        // Initialising again and taking the default instance reads the same store file back.
        Realm.init(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
        PlanData read = realm.where(PlanData.class).equalTo("id", 42L).findFirst();
        assertEquals("Trip", read.getTitle());
        assertEquals(List.of("Ann"), read.getPersonList());
        assertTrue(read.getExchangeRateList().get(0) == realm.where(Venue.class).findFirst());
        // The tags set above don't come back from the store; the test expects null.
        assertNull(read.getTags());
        assertEquals(List.of(0), realm.where(WeightedRecord.class).findFirst().getLabels());

        realm.beginTransaction();
        read.deleteFromRealm();
        realm.commitTransaction();
        // Copying the saved file over the store's path brings back the plan deleted just before,
        // so a new instance counts one plan again.
        Files.copy(copy.toPath(), new File(realm.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(1, Realm.getDefaultInstance().where(PlanData.class).count());

        // Replacing the file with content that is not a store makes the next open throw
        // IllegalStateException.
        Files.write(new File(realm.getPath()).toPath(), new byte[64]);
        assertThrows(IllegalStateException.class, Realm::getDefaultInstance);
    }
}
