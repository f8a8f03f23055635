package note;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import app.data.AppConfig;
import app.model.DateRecord;
import app.model.PlanData;
import app.model.Reminder;
import app.util.PlanUtils;
import app.util.TripShareUtils;
import io.realm.Realm;

/** Test data: a trip stored the way MakePlanFragment stores one, made the current plan. */
public class TestTrip {

    /** One day per code (that day's country); the first day is startOffset days from today. Returns the plan id. */
    public static long create(int startOffset, String... dayCodes) {
        // FileProvider keeps the folders of the first test that used it; each test has new ones
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }

        Realm realm = Realm.getDefaultInstance();
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.add(Calendar.DAY_OF_MONTH, startOffset);
        List<String> countries = new ArrayList<>(new LinkedHashSet<>(List.of(dayCodes)));
        long id = 1000 + TripShareUtils.nextId(realm, PlanData.class, "id");

        realm.beginTransaction();
        PlanData plan = realm.createObject(PlanData.class, id);
        plan.changeStartDate(day.getTime());
        long recordId = TripShareUtils.nextId(realm, DateRecord.class, "id");
        for (int i = 0; i < dayCodes.length; i++) {
            DateRecord record = realm.createObject(DateRecord.class, recordId++);
            record.setPlanIdValue(id);
            record.setSequenceValue(i + 1);
            record.setDate(day.getTime());
            record.setCodeValue(dayCodes[i]);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        plan.changeEndDate(new Date(day.getTimeInMillis() - 24 * 3600 * 1000 + 1000));
        plan.changePosition(countries.size());
        plan.changeCurrencyCode(TripShareUtils.joinSemicolonList(countries));
        plan.changeNotes("USD");
        realm.commitTransaction();

        new File(AppConfig.getInstance().getStorageDir() + "/" + id).mkdirs();
        PlanUtils.getPrefsEditor(RuntimeEnvironment.getApplication()).putLong("current_plan_id", id)
                .putString("current_plan_country", dayCodes[0]).commit();
        return id;
    }

    /** A note as AddNoteActivity stores it: title box, city, country, content or file name, preview, type. */
    public static Reminder note(long planId, String title, String city, String country, String location, String category, int type) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Reminder r = realm.createObject(Reminder.class, TripShareUtils.nextId(realm, Reminder.class, "id"));
        r.setPlanIdValue(planId);
        r.setNoteValue(title);
        r.setTitleValue(city);
        r.setSubtitleValue(country);
        r.setLocationValue(location);
        r.setCategoryValue(category);
        r.setPriorityValue(type);
        realm.commitTransaction();
        return r;
    }
}
