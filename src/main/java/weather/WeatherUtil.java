/*
 * Gathers string, number, date and unit helpers with the code that moves forecasts between the
 * network, the in-memory ForecastCache and the "WeatherData" record store. fetchAndCacheAsync
 * downloads every forecast type, caches it and writes its records; loadForecasts rebuilds cache
 * entries from those records; clearCache drops both. All three find records through one index
 * table keyed by a two-letter type prefix plus location id plus language code, each entry holding
 * "offset" (first record id) and "end" (record count), so the prefixes must match in all three.
 */
package weather;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class WeatherUtil
{

	/**
	 * Read once when the class is initialized; its language code becomes part of every index key
	 * built below.
	 */
	private static LocaleInfo strings = WeatherMIDlet.getSettings();

	/**
	 * Replaces every non-overlapping occurrence of pattern from left to right, e.g.
	 * replace("a-b-c", "-", "+") gives "a+b+c"; each search restarts just past the previous match,
	 * so a replacement that contains the pattern is never scanned again.
	 */
	public static String replace(String source, String pattern, String replacement)
	throws IllegalArgumentException {
		int len = pattern.length();
		if (len == 0) {
			throw new IllegalArgumentException("String to be replaced must not be empty");
		}

		// With no match, or when pattern and replacement are equal, the source itself is returned
		// without building a new string.
		int found = source.indexOf(pattern);
		if (found == -1) {
			return source;
		}

		boolean sizeMatch = (replacement.length() >= len);
		StringBuffer sb;
		if (sizeMatch) {
			if (pattern.equals(replacement)) {
				return source;
			}
			// When the result cannot be shorter than the source, the source length serves as the
			// buffer's initial capacity.
			sb = new StringBuffer(source.length());
		}
		else {
			sb = new StringBuffer();
		}

		char[] chars = source.toCharArray();
		int start = 0;
		while (found != -1) {
			sb.append(chars, start, found - start);
			sb.append(replacement);
			start = found + len;
	        found = source.indexOf(pattern, start);
		}
		sb.append(chars, start, chars.length - start);
		return sb.toString();
	}
	
	/**
	 * Rounds a decimal string half away from zero using only the first digit after the dot: "12.4"
	 * gives "12", "-3.7" gives "-4", and "-0.7" gives "-1" because the sign is checked on the
	 * string, not on the parsed value, which is 0. A string without a dot comes back unchanged,
	 * and a dot with no digit after it throws.
	 */
	public static String roundToInt(String celsTemp) {
        int index = celsTemp.indexOf('.');
        if (index == -1) {
            return celsTemp;
        }
        int intTemp = Integer.parseInt(celsTemp.substring(0, index));
        int leftChar = Integer.parseInt(celsTemp.substring(index+1, index+2));
        return String.valueOf(leftChar < 5 ? intTemp : (celsTemp.charAt(0) == '-' ? intTemp - 1 : intTemp + 1));
    }
    /**
     * Splits at the first sep only, so the second part may still hold more separators; both parts
     * are trimmed.
     */
    static String[] splitFirst(String str, char sep) {
    	String[] results = new String[2];
        int idx = str.indexOf(sep);
	    if (idx != -1) {
	    	results[0] = str.substring(0, idx).trim();
	    	results[1] = str.substring(idx+1).trim();
	    } else {
	    	// No separator: the first part stays null
	    	results[1] = str.trim();
	    }
	    return results;
	}
	
	/**
	 * Peels the fields off in order with splitFirst: year before the first '-', month before the
	 * next, day before 'T', hour and minute before each ':', and seconds before '.'. Any other
	 * layout leaves a part null or unparsable and throws.
	 */
	public static Date parseDate(String date) {
		String[] parts = splitFirst(date, '-');
	    String year = parts[0];
	    parts = splitFirst(parts[1], '-');
	    String month = parts[0];
	    parts = splitFirst(parts[1], 'T');
	    String day = parts[0];
	    parts = splitFirst(parts[1], ':');
	    String hour = parts[0];
	    parts = splitFirst(parts[1], ':');
	    String minute = parts[0];
	    parts = splitFirst(parts[1], '.');
	    String second = parts[0];
	    // Time zone shift after the milliseconds
	    String shift = parts[1].substring(2);
	    String currentShift = WeatherStore.getTimeZone();
	    // The shift is stored only when it differs, so getLocalTime uses the zone of the most
	    // recently parsed date.
	    if (!shift.equals(currentShift)) {
	    	WeatherStore.setTimeZone(shift);
	    }
	    // Fields not set below, such as milliseconds, keep the current-time values that
	    // getInstance starts with.
	    Calendar cDate = Calendar.getInstance();
	    cDate.set(Calendar.DATE, Integer.parseInt(day));
	    cDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
	    cDate.set(Calendar.MINUTE, Integer.parseInt(minute));
	    cDate.set(Calendar.SECOND, Integer.parseInt(second));
	    cDate.set(Calendar.YEAR, Integer.parseInt(year));
	    // Calendar months count from 0, so month 1 becomes Calendar.JANUARY.
	    cDate.set(Calendar.MONTH, Integer.parseInt(month)-1);
	    return cDate.getTime();
	}
	
	/**
	 * For each forecast type, drops the location's in-memory cache entry, deletes its stored
	 * records and removes its index entry, then saves the index once after the loop.
	 */
	public static void clearCache(String locationId) {
		Hashtable timeTable = WeatherStore.loadIndex();
		for (int i = 0; i < ForecastCache.types.length; i++) {
			String forecastType = ForecastCache.types[i];
	        ForecastFetcher fetcher = new ForecastFetcher(locationId);
	    	ForecastCache cache = ForecastCache.forType(forecastType);
	    	cache.remove(fetcher);
			try {
				if (forecastType.equals("detailed_forecast")) {
				    String indexName = "df" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    // "offset" is the first record id and "end" the number of records,
					    // matching what fetchAndCacheAsync writes.
					    Integer offset = Integer.valueOf((String) details.get("offset"));
					    Integer recCount = Integer.valueOf((String) details.get("end"));
				        WeatherStore.deleteRecords("WeatherData", offset.intValue(), recCount.intValue());
				    }
				    timeTable.remove(indexName);
				} else if (forecastType.equals("expanded_forecast")) {
				    String indexName = "ef" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer offset = Integer.valueOf((String) details.get("offset"));
					    Integer recCount = Integer.valueOf((String) details.get("end"));
					    WeatherStore.deleteRecords("WeatherData", offset.intValue(), recCount.intValue());
					    timeTable.remove(indexName);
				    }
				    timeTable.remove(indexName);
				} else if (forecastType.equals("astronomy_forecast")) {
				    String indexName = "af" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer offset = Integer.valueOf((String) details.get("offset"));
					    Integer recCount = Integer.valueOf((String) details.get("end"));
					    WeatherStore.deleteRecords("WeatherData", offset.intValue(), recCount.intValue());
					    timeTable.remove(indexName);
				    }
				    timeTable.remove(indexName);
				} else if (forecastType.equals("marine_forecast")) {
				    String indexName = "mf" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer offset = Integer.valueOf((String) details.get("offset"));
					    Integer recCount = Integer.valueOf((String) details.get("end"));
					    WeatherStore.deleteRecords("WeatherData", offset.intValue(), recCount.intValue());
				    }
				    timeTable.remove(indexName);
				} else if (forecastType.equals("historical_climate")) {
				    String indexName = "hc" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer offset = Integer.valueOf((String) details.get("offset"));
					    Integer recCount = Integer.valueOf((String) details.get("end"));
					    WeatherStore.deleteRecords("WeatherData", offset.intValue(), recCount.intValue());
				    }
				    timeTable.remove(indexName);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    	WeatherStore.saveIndex(timeTable);
	}

	/**
	 * Rebuilds in-memory cache entries from stored records for each forecast type not already
	 * cached, reading a fixed count per type from its index offset: 9 detailed, 6 expanded, 1
	 * astronomy, 1 marine and 12 climate records.
	 */
	public static boolean loadForecasts (Location location) {
		String locationId = location.getId();
		boolean showDetailedForecast = false;
		for (int i = 0; i < ForecastCache.types.length; i++) {
			String forecastType = ForecastCache.types[i];
	        ForecastFetcher fetcher = new ForecastFetcher(locationId);
	    	ForecastCache cache = ForecastCache.forType(forecastType);
	    	// A type already in the cache is skipped but still makes the result true.
	    	if (cache.hasEntry(fetcher)) {
	    		showDetailedForecast = true;
	    		continue;
	    	}
	    	byte [] record = null;
	    	Hashtable timeTable = WeatherStore.loadIndex();
	    	Vector forecasts = new Vector();
	    	if (forecastType.equals("detailed_forecast")) {
			    for (int j = 0; j < 9; j++) {
				    String indexName = "df" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable)timeTable.get(indexName);
					    Integer recId = Integer.valueOf((String) details.get("offset"));
					    // Records are read at consecutive ids, offset + j; with offset 10 the nine
					    // detailed records are ids 10 to 18.
					    record = WeatherStore.readRecord("WeatherData", recId.intValue()+j);
				    } else {
				    	// A missing detailed, expanded or astronomy index stops the whole load and
				    	// returns false; types handled before it stay cached.
				    	return false;
				    }
				    DayForecast day = new DayForecast();
				    day.loadFrom(record);
				    forecasts.addElement(day);
			    }
			} else if (forecastType.equals("expanded_forecast")) {
			    for (int j = 0; j < 6; j++) {
				    String indexName = "ef" + locationId + strings.getLanguageCode();
				    if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer recId = Integer.valueOf((String) details.get("offset"));
					    record = WeatherStore.readRecord("WeatherData", recId.intValue()+j);
				    } else {
				    	return false;
				    }
				    ForecastDay day = new ForecastDay();
				    day.loadFrom(record);
				    forecasts.addElement(day);
			    }
			} else if (forecastType.equals("astronomy_forecast")) {
				for (int j = 0; j < 1; j++) {
					String indexName = "af" + locationId + strings.getLanguageCode();
					if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer recId = Integer.valueOf((String) details.get("offset"));
					    record = WeatherStore.readRecord("WeatherData", recId.intValue()+j);
					} else {
						return false;
					}
					AstronomyForecast day = new AstronomyForecast();
					day.loadFrom(record);
					forecasts.addElement(day);
				}
			} else if (forecastType.equals("marine_forecast")) {
				for (int j = 0; j < 1; j++) {
					String indexName = "mf" + locationId + strings.getLanguageCode();
					if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer recId = Integer.valueOf((String) details.get("offset"));
					    record = WeatherStore.readRecord("WeatherData", recId.intValue()+j);
					} else {
						// A missing marine or climate index only skips the reading, so an empty
						// group is still stored for that type.
						continue;
					}
					MarineForecast day = new MarineForecast();
					day.loadFrom(record);
					forecasts.addElement(day);
				}
			} else if (forecastType.equals("historical_climate")) {
				for (int j = 0; j < 12; j++) {
					String indexName = "hc" + locationId + strings.getLanguageCode();
					if (timeTable.containsKey(indexName)) {
				    	Hashtable details = (Hashtable) timeTable.get(indexName);
					    Integer recId = Integer.valueOf((String) details.get("offset"));
					    record = WeatherStore.readRecord("WeatherData", recId.intValue()+j);
					} else {
						continue;
					}
					ClimateRecord day = new ClimateRecord();
					day.loadFrom(record);
					forecasts.addElement(day);
				}
			}
	    	cache.store(new ForecastGroup(fetcher, forecasts));
    	    showDetailedForecast = true;
	    	// Every group stored here also makes this location the selected one.
	    	NavigationController.selectedLocation = location;
		}
		// False only when an early return happens or there are no types; otherwise true.
		return showDetailedForecast;
	}
	
	public static boolean isDetailedCached(String locationId) {
	    ForecastFetcher fetcher = new ForecastFetcher(locationId);
		ForecastCache cache = ForecastCache.forType("detailed_forecast");
    	return cache.isExpired(fetcher);
	}

	/**
	 * Searches for cities matching query on a new thread, then shows screen 9. On error, it shows screen 19
	 * with the message.
	 */
	public static void fetchAsync(final String query, final NavigationController navigation){
        // The search and the screen change both run on this new thread, so the caller returns at
        // once.
        Thread t = new Thread() {
            final private NavigationController controller = navigation;
            final private String searchText = query;
            @Override
            public final void run()
            {
            	try
            	{
                    controller.locations = ForecastCache.searchCities(searchText);
                    controller.showScreen(9);
            	} catch(Exception e) {
            		String result = "Network error: " + e.toString();
            		// The error text, with the exception's description appended, is looked up in
            		// the locale strings before being shown.
            		controller.message = getStrings().getString(result);
            		controller.showScreen(19);
            	}
            }
        };
        t.start();
	}
	/**
	 * Downloads all forecast types for a location on a new thread, stores each type in its cache,
	 * writes its records to the store, notes where they went in the index, and then shows the
	 * startup screen; any failure shows screen 19 with the error message instead.
	 */
	public static void fetchAndCacheAsync(final String id, final NavigationController navigation){
        Thread t = new Thread() {
            final private String locationId = id;
            final private NavigationController controller = navigation;
            @Override
            public final void run()
            {
            	Vector dataList = null;
            	Hashtable root = null;
            	try
            	{
		        	ForecastFetcher fetcher = new ForecastFetcher(locationId);
		        	root = fetcher.fetchForecast();
		    	    Hashtable timeTable = WeatherStore.loadIndex();
		    	    // Cache data
		    	    for (int i = 0; i < ForecastCache.types.length; i++)
		    	    {
		    	    	String forecastType = ForecastCache.types[i];
		    	    	ForecastCache cache = ForecastCache.forType(forecastType);
		    	    	// Each type's list comes from the downloaded root under its type name.
		    	    	dataList = (Vector) root.get(forecastType);
			    	    ForecastGroup data = new ForecastGroup(fetcher, dataList);
	                    cache.store(data);
		    	    	// Keys must use the same two-letter prefixes that loadForecasts and
		    	    	// clearCache look up.
		    	    	String timeTableKey = null;
		    	    	if (forecastType.equals("detailed_forecast")) {
		    	    		timeTableKey = "df";
		    	    	} else if (forecastType.equals("expanded_forecast")) {
		    	    		timeTableKey = "ef";
		    	    	} else if (forecastType.equals("astronomy_forecast")) {
		    	    		timeTableKey = "af";
		    	    	} else if (forecastType.equals("marine_forecast")) {
		    	    		timeTableKey = "mf";
		    	    	} else if (forecastType.equals("historical_climate")) {
		    	    		timeTableKey = "hc";
		    	    	}
		    	    	// Write data to RMS
		    	    	Vector records = new Vector();
		    	    	for (int k = 0; k < data.getCount(); k++) {
		    	    		DataRecord item = data.getItem(k);
		    	    		byte[] bytes = item.toBytes();
		    	    		records.addElement(bytes);
		    	    	}
                		int endOffset = 0;
		    	        String indexName = timeTableKey + locationId + strings.getLanguageCode();
		    	    	// writeRecords returns the id of the last record written and the first id
		    	    	// is derived from it, e.g. 3 records ending at id 12 start at id 10,
		    	    	// stored as offset 10 and end 3.
		    	    	endOffset = WeatherStore.writeRecords("WeatherData", records, false);
		    	    	// Get offsets
		    	    	Integer start = new Integer(endOffset-records.size()+1);
		    	    	Integer end = new Integer(records.size());
			    	    Hashtable details = new Hashtable();
		    	        details.put("offset", start.toString());
		    	        details.put("end", end.toString());
		    	        timeTable.put(indexName, details);
		    	    }
		    	    // The index is saved only after every type has been written, so a failure
		    	    // partway leaves the saved index as it was.
		    	    WeatherStore.saveIndex(timeTable);
				    // Resets the controller's date before showing the screen chosen as startup.
				    controller.setDate(null);
				    controller.showScreen(WeatherStore.getStartup());
	            } catch (Exception e) {
	            	controller.message = getStrings().getString("Network error: " + e.toString());
	        		controller.showScreen(19);
	            }
            	
        	}
        };
        t.start();		
	}

	// Return current local time, not UTC
	public static Date getLocalTime() {
	    Date now;
	    try {
		    String shift = WeatherStore.getTimeZone();
		    
		    // The stored shift must start with a sign and two hour digits: "+05" adds 5 hours and
		    // "-03" subtracts 3, and anything after the hours, such as minutes, is ignored.
		    String sign = shift.substring(0, 1); // Sign
		    int hour = Integer.parseInt(shift.substring(1, 3)); // Hour
		    
	    	long localTime = System.currentTimeMillis();
	    	
		    if (sign.equals("-")) { // Negative
		    	localTime -= hour*60*60*1000;
		    } else {
		    	localTime += hour*60*60*1000;
		    }
		    now = new Date(localTime);
	    } catch (Exception e) {
	    	now = new Date();
	    }
		return now;
	}

	/**
	 * Removes the trailing two-letter suffix. For "PM" the hour gets 12 added, so "3:45 PM"
	 * becomes "15:45 " with the space kept, and "12:40 PM" stays "12:40 ". For "AM" the hour 12
	 * becomes 0, so "12:15 AM" becomes "0:15 ". Other suffixes are only cut off.
	 */
	public static String to24Hour(String timeString) {
		// The string must be at least two characters long, otherwise substring throws.
		String ampm = timeString.substring(timeString.length()-2, timeString.length());
		if (ampm.equals("PM") || ampm.equals("AM")) {
		    String parts[] = splitFirst(timeString, ':');
		    String time = parts[0];
		    int hour = Integer.parseInt(time) % 12;
		    if (ampm.equals("PM")) {
		    	hour += 12;
		    }
		    time = parts[1];
		    timeString = hour + ":" + time;
		}
		timeString = timeString.substring(0, timeString.length()-2);
		return timeString;
	}
	
    public static double toFahrenheit(double celsius) {
    	// E.g. 20 gives 68.
    	return (32 + (1.8*celsius));
    }
    
    public static double kmToMiles(double km) {
        // Uses 0.62 as the factor, so 100 km gives 62 miles.
        return km * 0.62d;
    }
    
    public static double kmhToMs(double kmh) {
        // E.g. 36 km/h gives 10 m/s.
        return kmh / 3.6d;
    }

    public static double metersToFeet(double meters) {
        // Uses 3.28 as the factor, so 2 m gives 6.56 ft.
        return meters * 3.28d;
    }
    
    static LocaleInfo getStrings() {
    	return strings;
    }
}
