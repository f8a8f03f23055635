package app.data;

/**
 * One entry of R.xml.countries, filled by AppConfig.loadCountries.
 */
public class Country {
    public String code;
    public String iso3Code;
    public int isoNumber;
    public String name;
    /** Region code, e.g. 5001; divided by 1000 it gives the continent. */
    public int continent;
    public String timezone;
    /** 5 = shown first in the grids, 4 = added by the "all" buttons. */
    public int priority;
    public double latitude;
    public double longitude;
    /** Fallback code for the flag drawable f_<code>; null when the code itself names it. */
    public String flagName;
}
