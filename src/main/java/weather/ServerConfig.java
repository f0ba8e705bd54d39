/*
 * Answers string lookups for a configuration type chosen at construction. For "client", lookup
 * returns connection settings or folds many weather condition names into a smaller set of icon
 * names. For "language", it reads a key=value resource file for the language code once, on first
 * use, and translates keys through it. An unknown key comes back unchanged, and the static helpers
 * turn Calendar day and month constants into English names.
 */
package weather;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * A class to load configuration/property values.
 * 
 */
public final class ServerConfig {

    /**
     * A type other than "client" or "language" makes every lookup return its key.
     */
    private String type;
    private String languageCode;
    /**
     * Filled on the first language lookup; bundleLoaded keeps later lookups from reading the file
     * again, even when loading failed.
     */
    private Hashtable bundle;
    private boolean bundleLoaded = false;

    /**
     * 
     * Create a new server configuration object.
     * 
     */
    public ServerConfig(String type) {
        // This constructor leaves languageCode null, so a "language" lookup would try "/null.lang"
        // and fall back to English if no such resource exists.
        this.type = type;
    }

    public ServerConfig(String type, String lang) {
        this.type = type;
        this.languageCode = lang;
    }

    /**
     * 
     * Get the configuration property value for the specified key.
     * 
     */
    public final String lookup(final String key) {

        // Starts empty so that a key matching none of the checks below can be detected at the end
        // and returned as is.
        String value = new String();

        if (type.equals("client")) {

            // The weather.server system property, when set, overrides the built-in host.
            if (key.equals("server")) value =
                (System.getProperty("weather.server") != null) ? System.getProperty("weather.server") : "203.0.113.10";
            if (key.equals("username")) value = "YOUR_USERNAME";
            if (key.equals("password")) value = "YOUR_PASSWORD";

            // Each check is an independent if, and a key matching none keeps the empty value. For
            // example, "hail" gives "tstorms", "sunny" gives itself, and "fog" falls through and
            // comes back as "fog".
            if (key.equals("dense_fog") || key.equals("early_fog") ||
                key.equals("ice_fog") || key.equals("light_fog")) value =
                "light_fog";

            if (key.equals("hail") || key.equals("scattered_tstorms") ||
                key.equals("severe_tstorms") || key.equals("tornado") || key
                .equals("hurricane") || key.equals("tstorms") || key
                .equals("night_thunderstorms")) value = "tstorms";

            if (key.equals("flood") || key.equals("heavy_rain")) value =
                "heavy_rain";

            if (key.equals("mostly_sunny") || key.equals("sunny")) value =
                "sunny";

            if (key.equals("mostly_cloudy") || key.equals("cloudy")) value =
                "cloudy";

            if (key.equals("partly_cloudy") || key.equals("passing_clouds") ||
                key.equals("sandstorm") || key.equals("high_clouds") || key
                .equals("haze")) value = "partly_cloudy";

            if (key.equals("snow_rain_mix") || key.equals("sleet")) value =
                "snow_rain_mix";

            if (key.equals("heavy_snow") || key.equals("light_snow") || key
                .equals("snow")) value = "snow";

            if (key.equals("night_clear") || key.equals(
                "night_high_clouds") || key.equals("night_mostly_clear")) value =
                "night_clear";

            if (key.equals("night_mostly_cloudy") || key.equals(
                "night_partly_cloudy")) value = "night_partly_cloudy";

            if (key.equals("night_sprinkles") || key.equals("sprinkles") ||
                key.equals("rain") || key.equals("showers")) value = "showers";

            if (key.equals("no_report")) value = "no_report";
        }

        if (type.equals("language")) {

            // A missing or unreadable file for the language code falls back to "/en.lang".
            if (!bundleLoaded) {

                try {
                    bundle = loadBundle("/" + languageCode + ".lang");
                } catch (Exception e) {
                    try {
                        bundle = loadBundle("/en.lang");
                    } catch (Exception error) {
                        System.err.println("couldn't fall back to english!");
                        error.printStackTrace();
                    }
                }

                // Set even when both loads failed, so the files are not read again on later
                // lookups.
                bundleLoaded = true;
            }

            // Keys absent from the bundle are returned as is, so an untranslated "Sunday" displays
            // as "Sunday".
            if (bundle.containsKey(key))
                value = (String) bundle.get(key);
            else
                value = key;

            return value;
        }

        // For client lookups, an empty result means no rule matched, so the key itself is
        // returned.
        if (value.equals(""))
            value = key;

        return value;
    }

    /**
     * Takes Calendar.DAY_OF_WEEK values, from SUNDAY as 1 through SATURDAY as 7; any other number
     * yields an empty string.
     */
    public static String dayName(final int index) {

        String day = "";

        switch (index) {
            case Calendar.SUNDAY:
                day = "Sunday";
                break;
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
            default:
                day = "";
        }

        return day;
    }

    /**
     * Takes Calendar.MONTH values, which count from JANUARY as 0, so 11 gives "Dec"; values
     * outside 0 to 11 give an empty string.
     */
    public static String monthAbbrev(final int index) {

        String month = "";

        switch (index) {
            case Calendar.JANUARY:
                month = "Jan";
                break;
            case Calendar.FEBRUARY:
                month = "Feb";
                break;
            case Calendar.MARCH:
                month = "Mar";
                break;
            case Calendar.APRIL:
                month = "Apr";
                break;
            case Calendar.MAY:
                month = "May";
                break;
            case Calendar.JUNE:
                month = "Jun";
                break;
            case Calendar.JULY:
                month = "Jul";
                break;
            case Calendar.AUGUST:
                month = "Aug";
                break;
            case Calendar.SEPTEMBER:
                month = "Sep";
                break;
            case Calendar.OCTOBER:
                month = "Oct";
                break;
            case Calendar.NOVEMBER:
                month = "Nov";
                break;
            case Calendar.DECEMBER:
                month = "Dec";
                break;
            default:
                month = "";
        }

        return month;
    }

    /**
     * Same range as monthAbbrev but returns the full English name, so 0 gives "January".
     */
    public static String monthName(final int index) {

        String month = "";

        switch (index) {
            case Calendar.JANUARY:
                month = "January";
                break;
            case Calendar.FEBRUARY:
                month = "February";
                break;
            case Calendar.MARCH:
                month = "March";
                break;
            case Calendar.APRIL:
                month = "April";
                break;
            case Calendar.MAY:
                month = "May";
                break;
            case Calendar.JUNE:
                month = "June";
                break;
            case Calendar.JULY:
                month = "July";
                break;
            case Calendar.AUGUST:
                month = "August";
                break;
            case Calendar.SEPTEMBER:
                month = "September";
                break;
            case Calendar.OCTOBER:
                month = "October";
                break;
            case Calendar.NOVEMBER:
                month = "November";
                break;
            case Calendar.DECEMBER:
                month = "December";
                break;
            default:
                month = "";
        }

        return month;
    }

    /**
     * getResourceAsStream returns null for a missing resource, which ends in an exception here;
     * lookup catches it to try the English file. The finally block closes the stream once parsing
     * ends.
     */
    private Hashtable loadBundle(String fname) throws Exception {
        InputStream in;

        in = getClass().getResourceAsStream(fname);

        try {
            return parseBundle(in);
        } finally {
            in.close();
        }
    }

    private Hashtable parseBundle(final InputStream in) throws Exception {
        StringBuffer line;
        Hashtable parsed;
        Hashtable map;
        Enumeration e;
        Object key;
        InputStreamReader reader;
        int i;

        line = new StringBuffer();
        map = new Hashtable();
        // Decodes the file as UTF-8, one character at a time, so translated text with non-ASCII
        // letters reads correctly.
        reader = new InputStreamReader(in, "UTF-8");

        for (;;) {
            i = reader.read();
            // Stops only at end of stream with nothing buffered, so an empty file gives an empty
            // map.
            if (i < 0 && line.length() == 0) break;
            // a last line with no newline ends at the end of the file
            if (i < 0) i = 10;

            line.append((char) i);

            // a newline completes one "key=value" line
            if (i == 10) {
                // Each parsed line's pairs are merged into map, so a key repeated later in the
                // file overwrites the earlier value.
                parsed = parseLine(line);

                for (e = parsed.keys(); e.hasMoreElements();) {
                    key = e.nextElement();
                    map.put(key, parsed.get(key));
                }
                line = new StringBuffer();
            }
        }

        return map;
    }

    private static Hashtable parseLine(final StringBuffer buffer) {

        int i;
        String key;
        String line;
        Hashtable map;
        String value;

        map = new Hashtable();
        line = buffer.toString();
        key = new String();
        value = new String();

        // Splits at the first '=', so the value may contain further '=' signs: "title=a=b\n" gives
        // key "title" and value "a=b".
        if ((i = line.indexOf('=')) != -1) {
            key = line.substring(0, i);
            // the value ends before the trailing newline
            value = line.substring(i + 1, (line.length() - 1));
        }

        // A line without '=' still stores an empty key with an empty value.
        map.put(key, value);

        return map;
    }

}
