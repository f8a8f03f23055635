/*
 * Builds a plan with day items and one expense through the Trips helpers and a Realm transaction,
 * then checks the marker lists MapMarkers.loadPoints returns. Titles, types and positions come
 * back as parallel lists in marker order.
 */
package app.format2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.dayplan.Trips;
import app.model.WeightedRecord;
import io.realm.Realm;

/** The marker rules: day items by day then item order, labelled "Dn"; expenses last, labelled "$"; unplaced rows left out. */
@RunWith(RobolectricTestRunner.class)
public class MapMarkersTest {
    private final Realm realm = Realm.getDefaultInstance();

    @Test
    public void tripPointsComeInDayAndItemOrder() {
        Trips.trip("FR", 2, 0);
        Trips.item(2, 0, "Orsay", "", 0, 48.86, 2.32);
        // Hotel has no coordinates, so it gets no marker, leaving three day items plus the
        // expense.
        Trips.item(1, 2, "Hotel", "", 0, null, null);
        Trips.item(1, 1, "Eiffel", "", 0, 48.85, 2.29);
        // 570 minutes is 9:30, which becomes the first title line above the name; items with time
        // 0 show only their name.
        Trips.item(1, 0, "Louvre", "", 570, 48.86, 2.33);
        realm.beginTransaction();
        WeightedRecord expense = realm.createObject(WeightedRecord.class, 1L);
        expense.setPlanIdValue(Trips.PLAN);
        expense.setNameValue("EUR");
        expense.setLatitudeValue(48.87);
        expense.setLongitudeValue(2.34);
        realm.commitTransaction();

        MarkerData points = MapMarkers.loadPoints(realm, Trips.PLAN, true, true);
        assertEquals("09:30\nLouvre", points.titles.get(0));
        assertEquals(Arrays.asList("Eiffel", "Orsay"), points.titles.subList(1, 3));
        // Both day-1 items get 10001, the day-2 item gets 10002, and the expense placed last gets
        // 200.
        assertEquals(Arrays.asList(10001, 10001, 10002, 200), points.types);
        assertEquals(48.87, points.positions.get(3).latitude, 0);
        // A plan id with no rows gives null rather than an empty MarkerData.
        assertNull(MapMarkers.loadPoints(realm, Trips.PLAN + 1, true, true));
    }
}
