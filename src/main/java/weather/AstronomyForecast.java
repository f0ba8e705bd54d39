/*
 * Holds one day's astronomy values in a hashtable keyed by the names in fields. The getters read
 * them back as strings, returning an empty string for any key the table lacks.
 */
package weather;

import java.util.Hashtable;

/** 
 *  Astronomy forecast for one day. 
 */
public final class AstronomyForecast extends DataRecord {

    private Hashtable values;

    /**
     * The fetcher decodes exactly these keys from each astronomy record before copying them in. A
     * key added here is filled only if the server sends an attribute of that name.
     */
    public static String[] fields = {"moon_phase_desc", "moonrise", "moonset", "sunrise", "sunset",
            "icon_name", "expiration"};

    public AstronomyForecast() {
        values = new Hashtable();
    }

    public final String[] getKeys() {
        return fields;
    }

    public final Hashtable getValues() {
        return values;
    }

    public final String getIconName() {
        String iconName = (String) values.get("icon_name");
        if (iconName == null) iconName = "";
        return iconName;
    }

    public final String getMoonrise() {
        String moonrise = (String) values.get("moonrise");
        if (moonrise == null) moonrise = "";
        return moonrise;
    }

    public final String getMoonset() {
        String moonset = (String) values.get("moonset");
        if (moonset == null) moonset = "";
        return moonset;
    }

    public final String getSunrise() {
        String sunrise = (String) values.get("sunrise");
        if (sunrise == null) sunrise = "";
        return sunrise;
    }

    public final String getSunset() {
        String sunset = (String) values.get("sunset");
        if (sunset == null) sunset = "";
        return sunset;
    }
}
