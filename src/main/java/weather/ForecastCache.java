/*
 * Keeps one cache per forecast type, each created once in a static block for every name in types
 * and reached through forType. A cache holds groups keyed by their source label, but store
 * replaces all earlier entries, so a cache holds at most one group. isExpired needs an existing
 * entry whose item 0 is a DayForecast, so hasEntry should be checked first.
 */
package weather;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 *  Cache of forecast data. 
 */
public final class ForecastCache {

    private static Hashtable instances = new Hashtable();

    public static String[] types = {"detailed_forecast", "expanded_forecast", "astronomy_forecast",
            "marine_forecast", "historical_climate"};

    private Hashtable entries;

    // instantiate Caches
    static {
        // Only these names are registered, so forType returns null for any other type name.
        for (int i = 0; i < types.length; i++) instances.put(types[i], new ForecastCache());
    }

    private ForecastCache() {
        entries = new Hashtable();
    }

    /**
     * Replacing the whole table rather than adding to it means a lookup under any earlier label
     * misses afterwards.
     */
    public final void store(final ForecastGroup group) {

        // clear entries
        entries = new Hashtable();

        // add new entry
        entries.put(group.getKey(), group);
    }

    public static ForecastCache forType(final String type) {
        return (ForecastCache) instances.get(type);
    }

    public final ForecastGroup getEntry(final Labeled entry) {
        return (ForecastGroup) entries.get(entry.label());
    }

    public static Location[] searchCities(final String query) throws Exception {
       
        CitySearch citySearch = new CitySearch(query);
        
        return citySearch.search();
    }

    public final boolean hasEntry(Labeled label) {
        return entries.containsKey(label.label());
    }

    public final boolean isExpired(final Labeled e) {

        // get keyed entry
        ForecastGroup group = (ForecastGroup) entries.get(e.label());

        // get daily forecast
        DayForecast dayForecast = (DayForecast) group.getItem(0);

        // get current date
        Date now = new Date();

        // setup "now" calendar
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);

        // setup expiration calendar
        Calendar expired = Calendar.getInstance();
        // The entry counts as expired only once the current time is strictly after the first day's
        // expiration time.
        expired.setTime(new Date(dayForecast.getExpiration().getTime()));
        
        // check expiration
        return nowCalendar.after(expired);
    }

    public final void remove(final Labeled entry) {

        String key;
        for (Enumeration e = entries.keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            if (key.equals(entry.label())) entries.remove(key);
        }
    }
}
