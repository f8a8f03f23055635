/*
 * Holds one entry per marker across three parallel lists: label text, an integer type code, and a
 * position that may be null. toBundle flattens the positions into separate latitude and longitude
 * arrays for storage in a Bundle, and fromBundle rebuilds them. Readers use size() so that lists
 * of unequal length are never overrun.
 */
package app.format2;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import app.util.PlanUtils;

public class MarkerData {
    public ArrayList<String> titles = new ArrayList();
    public ArrayList<Integer> types = new ArrayList();
    public ArrayList<LatLng> positions = new ArrayList();

    public MarkerData() {
    }

    /**
     * True only when all three lists are empty.
     */
    public boolean isEmpty() {
        return this.titles.isEmpty() && this.types.isEmpty() && this.positions.isEmpty();
    }

    public Bundle toBundle() {
        Bundle map = new Bundle();
        map.putStringArrayList("title", this.titles);
        map.putIntegerArrayList("type", this.types);
        double[] pointlat = new double[this.positions.size()];

        int i;
        for(i = 0; i < this.positions.size(); ++i) {
            // A null position is stored as 0.0, so both coordinate arrays keep the same length and
            // indexes as titles.
            pointlat[i] = this.positions.get(i) == null ? 0.0D : this.positions.get(i).latitude;
        }

        map.putDoubleArray("lat", pointlat);
        pointlat = new double[this.positions.size()];

        for(i = 0; i < this.positions.size(); ++i) {
            pointlat[i] = this.positions.get(i) == null ? 0.0D : this.positions.get(i).longitude;
        }

        map.putDoubleArray("lng", pointlat);
        return map;
    }

    /**
     * Replaces titles and types with the bundle's lists. Any exception, such as an absent key
     * leaving an array null, is logged and leaves the object partly filled.
     */
    public void fromBundle(Bundle map) {
        this.titles.clear();
        this.types.clear();
        this.positions.clear();

        try {
            this.titles = map.getStringArrayList("title");
            this.types = map.getIntegerArrayList("type");
            double[] pointlat = map.getDoubleArray("lat");
            double[] pointlng = map.getDoubleArray("lng");

            // a zero coordinate stands for a missing position
            for(int i = 0; i < pointlat.length; ++i) {
                // If either coordinate is exactly zero the position becomes null, so a point on
                // the equator or the prime meridian comes back as null.
                if (pointlat[i] != 0.0D && pointlng[i] != 0.0D) {
                    this.positions.add(i, new LatLng(pointlat[i], pointlng[i]));
                } else {
                    this.positions.add(i, null);
                }
            }
        } catch (Exception e) {
            PlanUtils.logExceptionAndReport("PoiInfoSet", e, "parse fail", true);
        }

    }

    /**
     * Returns the shortest list's length, so index loops stay in range for all three lists.
     */
    public int size() {
        return Math.min(this.titles.size(), Math.min(this.types.size(), this.positions.size()));
    }
}
