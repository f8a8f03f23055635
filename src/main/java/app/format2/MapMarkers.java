/*
 * Turns stored plan records into map markers and draws them on a Google map. The loaders
 * loadPoints, loadDayPoints and fromPlanList fill a MarkerData with three parallel lists: label
 * text, a type code and a position. addMarkers then renders each entry as a bitmap icon through
 * createMarkerIcon and viewToBitmap, and returns bounds covering every point it drew. The type
 * code picks the icon text: 200 shows "$", values above 10000 show "D" plus a day sequence, and
 * any other value shows a running number. The remaining helpers build label strings, and build or
 * parse Maps search URLs of the form prefix followed by "lat,lng".
 */
package app.format2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.dailyplan.DailyPlanAdapter.PlanItem;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.model.DateRecord;
import app.model.TrackedItem;
import app.model.WeightedRecord;
import app.util.PlanUtils;

public class MapMarkers {
    /**
     * The URL builders and parseUrlLatLng share this prefix, so changing it also changes which
     * URLs parseUrlLatLng accepts.
     */
    public static String mapsSearchUrl = "https://www.google.com/maps/search/?api=1&query=";

    public MapMarkers() {
    }

    /**
     * Returns null when itemlist is null or empty, or when every position is null. Only size()
     * entries are read, which is the length of the shortest list. A null position is skipped
     * entirely, with no marker, no bounds and no polyline vertex. Only type 1, -1 or 4 draws the
     * dashed route; any other type draws markers alone.
     */
    public static LatLngBounds addMarkers(Context context, GoogleMap googleMap, MarkerData itemlist, int type) {
        LatLngBounds llbound = null;
        if (itemlist != null && !itemlist.isEmpty()) {
            PolylineOptions plo = new PolylineOptions();
            int i = 1;

            for(int t = 0; t < itemlist.size(); ++t) {
                LatLng center = itemlist.positions.get(t);
                if (center != null) {
                    String title = itemlist.titles.get(t);
                    Integer poitype = itemlist.types.get(t);
                    // The number is used and then incremented, so it counts only drawn markers.
                    // For positions [A, null, B], A gets 1 and B gets 2. A null type entry would
                    // fail when unboxed to int.
                    Bitmap marker = createMarkerIcon(context, title, poitype, i++, type);
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(marker);
                    googleMap.addMarker((new MarkerOptions()).position(center).icon(icon));
                    // LatLngBounds cannot start empty, so the first point builds a single-point
                    // bounds and each later point widens it.
                    if (llbound == null) {
                        llbound = LatLngBounds.builder().include(center).build();
                    } else {
                        llbound = llbound.including(center);
                    }

                    plo.add(center);
                }
            }

            // The polyline joins the points in list order, as a red dashed geodesic line of width
            // 3.
            if (type == 1 || type == -1 || type == 4) {
                List<PatternItem> pattern = Arrays.asList(new PatternItem[]{new Dash(10.0F), new Gap(10.0F)});
                plo.width(3.0F).color(Color.RED).geodesic(true).pattern(pattern);
                googleMap.addPolyline(plo);
            }
        }

        return llbound;
    }

    /**
     * Requires an Activity context because of the cast to Activity, which reads the display
     * metrics. The view is measured and laid out against the display size, and the bitmap takes
     * the view's measured width and height.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Inflates the marker layout without a parent and sets the pin text and the label from the
     * type code and the title. It then rasterises the view for use as a marker icon.
     */
    public static Bitmap createMarkerIcon(Context context, String title, int pointtype, int number, int type) {
        View customMarkerView = LayoutInflater.from(context).inflate(R.layout.view_custom_marker, (ViewGroup)null);
        ImageView iconView = (ImageView)customMarkerView.findViewById(R.id.pin_icon);
        TextView numberText = (TextView)customMarkerView.findViewById(R.id.numbertext);
        // 200 marks an expense, values above 10000 carry a day number
        if (pointtype == 200) {
            iconView.setColorFilter(Color.parseColor("#ffa726"));
            numberText.setText("$");
        } else if (pointtype > 10000) {
            // For example, pointtype 10003 shows "D3".
            numberText.setText("D" + (pointtype - 10000));
        } else {
            // Ordinary points show the running number passed in by addMarkers.
            numberText.setText(String.valueOf(number));
        }

        TextView textView = (TextView)customMarkerView.findViewById(R.id.label);
        textView.setText(title);
        return viewToBitmap(context, customMarkerView);
    }

    /**
     * Produces "Day " plus the record's sequence, a space, and the date in the format PlanUtils
     * supplies. Sequence 2 gives "Day 2 " followed by that date.
     */
    public static String dayString(int pointtime, Context context, DateRecord record) {
        String date = "";
        DateFormat format = PlanUtils.getDateFormat(context, true);
        date = date + "Day " + record.getSequence();
        date = date + " " + format.format(record.getDate());

        return date;
    }

    /**
     * A positive pointtime adds a line of formatted minutes above the title. With zero or a
     * negative value the result is the title alone. concatString("Museum", 90) yields
     * formatMinutes(90), a newline, then "Museum".
     */
    public static String concatString(String pointtitle, int pointtime) {
        String date = "";
        if (pointtime > 0) {
            date = date + PlanUtils.formatMinutes(pointtime);
            date = date + "\n";
        }

        date = date + pointtitle;
        return date;
    }

    /**
     * Returns null if either coordinate is null, otherwise the prefix plus "lat,lng".
     * parseUrlLatLng reverses this.
     */
    public static String buildItineraryUrl(TrackedItem model) {
        return model.getLatitude() != null && model.getLongitude() != null ? mapsSearchUrl + model.getLatitude() + "," + model.getLongitude() : null;
    }

    public static String buildScheduleUrl(WeightedRecord model) {
        return model.getLatitude() != null && model.getLongitude() != null ? mapsSearchUrl + model.getLatitude() + "," + model.getLongitude() : null;
    }

    /**
     * The priority is passed as the minutes value, so a positive priority appears as a time line
     * above the title.
     */
    public static String constructString(TrackedItem model) {
        return concatString(model.getTitle(), model.getPriority());
    }

    /**
     * The first line holds the weight, formatted by PlanUtils.formatCurrency with the record's
     * name, then the name. The second line holds the time or the date, then a space and the code.
     * This date uses the default locale's SHORT format.
     */
    public static String constructString(WeightedRecord model, boolean duration) {
        String date = "";
        date = date + PlanUtils.formatCurrency(model.getWeight(), model.getName()) + " ";
        date = date + model.getName();
        date = date + "\n";
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        // Second line shows time as minutes when duration is true, otherwise the record's date.
        date = duration ? date + PlanUtils.formatMinutes(model.getTime()) : date + format.format(model.getDate());
        date = date + " ";
        date = date + model.getCode();
        return date;
    }

    /**
     * With shownumber set, each DateRecord of the plan is read in "day" order. That day's located
     * items (dailyPlanid equal to the day's createdAt) are added in "order" order. With
     * showexpense set, the plan's located expenses are appended after them with type 200, in query
     * order. Returns null, not an empty set, when nothing matched or both flags are false.
     */
    public static MarkerData loadPoints(Realm realm, long planid, boolean shownumber, boolean showexpense) {
        MarkerData rset = new MarkerData();
        RealmQuery query;
        if (shownumber) {
            query = realm.where(DateRecord.class);
            query = query.equalTo("planId", planid);
            RealmResults dset = query.findAll().sort("day");
            Iterator dayIterator = dset.iterator();

            // The inner loop can only end through the labelled break once no days remain, so
            // together the two loops simply walk every day.
            dayLoop:
            while(true) {
                while(true) {
                    if (!dayIterator.hasNext()) {
                        break dayLoop;
                    }

                    DateRecord dtm = (DateRecord)dayIterator.next();
                    query = realm.where(TrackedItem.class);
                    query = query.equalTo("dailyPlanid", dtm.getCreatedAt());
                    query = query.isNotNull("latitude").isNotNull("longitude");
                    RealmResults iset = query.findAll().sort("order", Sort.ASCENDING);
                    Iterator itemIterator = iset.iterator();

                    while(itemIterator.hasNext()) {
                        TrackedItem model = (TrackedItem)itemIterator.next();
                        String msg = concatString(model.getTitle(), model.getPriority());
                        LatLng location = new LatLng(model.getLatitude(), model.getLongitude());
                        rset.titles.add(msg);
                        rset.positions.add(location);
                        // Adding 10000 lets the icon show the day: sequence 3 becomes 10003, which
                        // displays "D3".
                        rset.types.add(dtm.getSequence() + 10000);
                    }
                }
            }
        }

        if (showexpense) {
            query = realm.where(WeightedRecord.class);
            query = query.equalTo("planId", planid);
            query = query.isNotNull("latitude").isNotNull("longitude");
            RealmResults xset = query.findAll();
            Iterator expenseIterator = xset.iterator();

            while(expenseIterator.hasNext()) {
                WeightedRecord msgt = (WeightedRecord)expenseIterator.next();
                String expense = constructString(msgt, false);
                LatLng xat = new LatLng(msgt.getLatitude(), msgt.getLongitude());
                rset.titles.add(expense);
                rset.positions.add(xat);
                rset.types.add(200);
            }
        }

        // Callers must treat null as "nothing to show".
        if (rset.isEmpty()) {
            rset = null;
        }

        return rset;
    }

    /**
     * Returns null for an empty list and throws if pt is null. With slocat set the label is the
     * content alone; otherwise the time line is prepended. Every entry gets type 100, so the icons
     * are numbered. A null location is kept, and addMarkers later skips it.
     */
    public static MarkerData fromPlanList(List<PlanItem> pt, boolean slocat) {
        MarkerData rset = null;
        if (!pt.isEmpty()) {
            rset = new MarkerData();

            for(int i = 0; i < pt.size(); ++i) {
                String msg = slocat ? pt.get(i).content : concatString(pt.get(i).content, pt.get(i).timeMinutes);
                // Because the lists start empty, index i always equals the current size, so each
                // add appends.
                rset.titles.add(i, msg);
                rset.positions.add(i, pt.get(i).location);
                rset.types.add(i, 100);
            }
        }

        return rset;
    }

    /**
     * Returns null only for a null day; otherwise it returns a MarkerData even if it is empty,
     * unlike loadPoints. Items are labelled via constructString(TrackedItem) with type 100.
     * Expenses use constructString with duration true and type 200.
     */
    public static MarkerData loadDayPoints(Realm realm, DateRecord dtm, boolean showexpense) {
        MarkerData rset = null;
        if (dtm != null) {
            rset = new MarkerData();
            RealmQuery query = realm.where(TrackedItem.class);
            query = query.equalTo("dailyPlanid", dtm.getCreatedAt());
            query = query.isNotNull("latitude").isNotNull("longitude");
            RealmResults iset = query.findAll().sort("order", Sort.ASCENDING);
            Iterator itemIterator = iset.iterator();

            while(itemIterator.hasNext()) {
                TrackedItem model = (TrackedItem)itemIterator.next();
                String msg = constructString(model);
                LatLng location = new LatLng(model.getLatitude(), model.getLongitude());
                rset.titles.add(msg);
                rset.positions.add(location);
                rset.types.add(100);
            }

            if (showexpense) {
                query = realm.where(WeightedRecord.class);
                // Expenses are matched on the day's planId value and its calendar date.
                query = query.equalTo("planId", dtm.getPlanId());
                // These are java.util.Date getters: getYear is the year minus 1900, getMonth
                // starts at 0, and getDate is the day of the month. The stored year, month and
                // dayofmonth fields are compared with these raw values.
                query = query.equalTo("year", dtm.getDate().getYear());
                query = query.equalTo("month", dtm.getDate().getMonth());
                query = query.equalTo("dayofmonth", dtm.getDate().getDate());
                query = query.isNotNull("latitude").isNotNull("longitude");
                RealmResults xset = query.findAll();

                WeightedRecord msgt;
                // The update clause runs after each body, so the type 200 is added after that
                // expense's title and position, which keeps the three lists aligned.
                for(Iterator expenseIterator = xset.iterator(); expenseIterator.hasNext(); rset.types.add(200)) {
                    msgt = (WeightedRecord)expenseIterator.next();
                    String expense = constructString(msgt, true);
                    LatLng xat = new LatLng(msgt.getLatitude(), msgt.getLongitude());
                    rset.titles.add(expense);
                    rset.positions.add(xat);
                }
            }
        }

        return rset;
    }

    /**
     * Returns null for empty or null input, another prefix, or text without a comma. For example,
     * the prefix followed by "48.85,2.35" gives LatLng(48.85, 2.35), and any parts after the
     * second are ignored. Non-numeric parts make Double.valueOf throw NumberFormatException.
     */
    public static LatLng parseUrlLatLng(String googlemapsurl) {
        LatLng latlng = null;
        if (!TextUtils.isEmpty(googlemapsurl) && googlemapsurl.startsWith(mapsSearchUrl)) {
            String queryString = googlemapsurl.substring(mapsSearchUrl.length(), googlemapsurl.length());
            String[] target = queryString.split(",");
            if (target.length > 1) {
                latlng = new LatLng(Double.valueOf(target[0]), Double.valueOf(target[1]));
            }
        }

        return latlng;
    }
}
