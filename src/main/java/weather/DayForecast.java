/*
 * Holds one forecast segment as string values in a Hashtable, keyed by the names in fieldNames.
 * getValues hands out the live table for filling, and getKeys hands out the key list. The string
 * getters read from that table and return "" for a missing key, while getDayOfWeek parses its
 * value as an int.
 */
package weather;

import java.util.Hashtable;

public final class DayForecast extends DataRecord {

    /**
     * Shared by reference: getValues returns this same table, so whatever a caller puts into it is
     * what the getters later read.
     */
    private Hashtable values;
    /**
     * Public, static and non-final, and getKeys returns this same array, so changing an element
     * changes the keys reported for every instance.
     */
    public static String[] fieldNames = {"weekday", "day_of_week", "description", "icon_name", "temperature", "wind_speed", "wind_long", "precip_prob", "day_segment", "segment", "humidity", "iso8601", "expiration", "beaufort"};
  
    public DayForecast() {
    	values  = new Hashtable();
	}

    public final Hashtable getValues() {
        return values;
    }
  
    public final String[] getKeys() {
        return fieldNames;
    }

    public final String getWeekday() {
        String ret;
        // Substituting "" for a missing key lets callers concatenate or compare the result without
        // a null check.
        return (ret = (String)values.get("weekday")) == null ? "" : ret;
    }

    public final int getDayOfWeek() {
    	// Unlike the string getters, this has no default: a missing or non-numeric value makes
    	// Integer.parseInt throw NumberFormatException.
    	String strDay = (String)values.get("day_of_week");
        return Integer.parseInt(strDay);
    }

    public final String getIconName() {
        String ret;
        return (ret = (String)values.get("icon_name")) == null ? "" : ret;
    }

    /**
     * @return the condition
     */
    public final String getDescription() {
        String ret;
        return (ret = (String)values.get("description")) == null ? "" : ret;
    }
    
    /**
     * @return the humidity
     */
    public final String getHumidity() {
        String ret;
        return (ret = (String)values.get("humidity")) == null ? "" : ret;
    }

    /**
     * @return the precipProbability
     */
    public final String getPrecipProbability() {
        String ret;
        return (ret = (String)values.get("precip_prob")) == null ? "" : ret;
    }
    
    public final String getTemperature() {
        String ret;
        return (ret = (String)values.get("temperature")) == null ? "" : ret;
    }

    public final String getWindSpeed() {
        String ret;
        return (ret = (String)values.get("wind_speed")) == null ? "" : ret;
    }

    public final String getWindLong() {
        String ret;
        return (ret = (String)values.get("wind_long")) == null ? "" : ret;
    }
    
    public final String getBeaufort() {
        String ret;
        return (ret = (String)values.get("beaufort")) == null ? "" : ret;
    }
    
    public final String getDaySegment() {
        String ret;
        return (ret = (String)values.get("day_segment")) == null ? "" : ret;
    }

    public final String getSegment() {
        String ret;
        return (ret = (String)values.get("segment")) == null ? "" : ret;
    }
}
