/*
 * Writes a trip and its items straight into the default Realm, each call in its own transaction.
 * DayPlanTabTest calls trip and then item before opening the activity, because an item names its
 * day by a DateRecord id that trip creates.
 */
package app.dayplan;

import java.util.Calendar;

import app.model.DateRecord;
import app.model.PlanData;
import app.model.TrackedItem;
import io.realm.Realm;

/** Stores a trip as MakePlanFragment does: a PlanData and one DateRecord (ids 1..days) per day, day 1 = today + offset. */
public final class Trips {
    /**
     * Fixed primary key of the stored PlanData, passed as the id extra when the activity is
     * opened.
     */
    public static final long PLAN = 7L;

    public static void trip(String country, int days, int offset) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        PlanData plan = realm.createObject(PlanData.class, PLAN);
        plan.changeStartDate(day(offset).getTime());
        // The end date is offset + days - 1: three days at offset -1 span yesterday to tomorrow.
        plan.changeEndDate(day(offset + days - 1).getTime());
        plan.changePosition(1);
        plan.changeCurrencyCode(country);
        plan.changeNotes("EUR");
        for (int i = 0; i < days; i++) {
            // Day ids are 1..days, which the tests rely on when they query a DateRecord or
            // TrackedItem by id.
            DateRecord record = realm.createObject(DateRecord.class, (long) i + 1);
            record.setPlanIdValue(PLAN);
            record.setSequenceValue(i + 1);
            record.setDate(day(offset + i).getTime());
            record.setCodeValue(country);
        }
        realm.commitTransaction();
    }

    /** An item of day dayId, as DailyPlanAdapter.saveItems writes it (minutes 0 = no time). */
    public static void item(long dayId, int order, String title, String detail, int minutes, Double lat, Double lng) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        TrackedItem item = realm.createObject(TrackedItem.class);
        item.setDailyPlanIdValue(dayId);
        item.setOrderValue(order);
        item.setTitleValue(title);
        item.setSubtitleValue(detail);
        item.setPriorityValue(minutes);
        item.setLatitudeValue(lat);
        item.setLongitudeValue(lng);
        realm.commitTransaction();
    }

    /**
     * Time fields are zeroed before the shift, so every stored date is local midnight of today
     * plus offset days.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset);
        return c;
    }
}
