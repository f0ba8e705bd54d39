/*
 * Holds one marine forecast as string values in a Hashtable keyed by the names in FIELD_NAMES,
 * which getKeys hands out as the record's key list. Getters read that table directly: the text
 * getters turn a missing entry into an empty string, while getDayOfWeek parses its entry as an
 * integer. getValues exposes the live table, so whatever fills it changes what the getters return.
 */
package weather;

import java.util.Hashtable;

public final class MarineForecast extends DataRecord {

    private Hashtable values = new Hashtable();

    public static String[] FIELD_NAMES = new String[] {
        "weekday",
        "day_of_week",
        "wind",
        "sea_state",
        "wave",
        "wind_speed",
        "wind_dir",
        "wave_height",
        "sea_surface_temp",
        "beaufort",
        "expiration"
    };

    /**
     * Returns the table itself, not a copy, so puts made by the caller are seen by every getter.
     */
    public final Hashtable getValues() {
        return values;
    }

    public final String[] getKeys() {
        return FIELD_NAMES;
    }

    // Marine Forecast
    public final int getDayOfWeek() {
        // parseInt throws NumberFormatException when the value is absent or not a number.
        String day = (String) values.get("day_of_week");
        return Integer.parseInt(day);
    }
    public final String getWind() {
        String d = (String) values.get("wind");
        if (d == null) return "";
        return d;
    }
    public final String getWindSpeed() {
        String speed = (String) values.get("wind_speed");
        if (speed == null) return "";
        return speed;
    }
    public final String getBeaufort() {
        String desc = (String) values.get("beaufort");
        if (desc == null) return "";
        return desc;
    }
    public final String getWaveHeight() {
        String height = (String) values.get("wave_height");
        if (height == null) return "";
        return height;
    }
    public final String getSeaSurfaceTemp() {
        String temp = (String) values.get("sea_surface_temp");
        if (temp == null) return "";
        return temp;
    }
}
