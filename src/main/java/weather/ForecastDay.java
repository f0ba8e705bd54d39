package weather;

import java.util.Hashtable;

/**
 * ForecastDay holds all information associated with a specific day's
 * forecast. For example: a high temperature and a low temperature for
 * that day.
 *
 */
public final class ForecastDay extends DataRecord {

	/**
	 * values holds the name / values for this forecast.
	 */
	private Hashtable values = new Hashtable();

	/**
	 * The names of values.
	 */
	public static String[] keyNames = {
		"high_temp",
		"low_temp",
		"weekday",
		"day_of_week",
		"description",
		"icon_name",
		"wind_speed",
		"iso8601",
		"humidity",
		"beaufort",
		"wind_short",
		"precip_prob",
		"expiration"
	};

	/**
	 * The table itself is returned, not a copy, so loadFrom and copyFrom in DataRecord fill this
	 * record's values directly.
	 */
	public final Hashtable getValues() {
		return this.values;
	}

	/**
	 * The order of keyNames fixes the order of the pairs written by toBytes, and only these keys
	 * are copied by copyFrom.
	 */
	public final String[] getKeys() {
		return keyNames;
	}

	/**
	 * getWeekday returns the name of the weekday for which this
	 * forecast is to be applied.
	 * @return the day of week for this forecast, or an empty string
	 */
	public final String getWeekday() {
		String weekday;

		weekday = (String) values.get("weekday");

		if (weekday == null) return "";
		return weekday;
	}

	/**
	 * getDayOfWeek returns the number of the day of the week for which this
	 * forecast is to be applied.
	 * @return the number representing the day of the week for this forecast
	 */
	public final int getDayOfWeek() {
		String weekday;

		weekday = (String) values.get("day_of_week");

		// There is no fallback here: a missing or non-numeric "day_of_week" throws instead of
		// returning a default.
		return Integer.parseInt(weekday);
	}

	/**
	 * getIconName returns a string referring to the name of the icon that
	 * represents the weather for this forecast.
	 * @return the icon name, or an empty string
	 */
	public final String getIconName() {
		String iconname;

		iconname = (String) values.get("icon_name");

		if (iconname == null) return ""; 
		return iconname;
	}

	/**
	 * getDescription returns a string that describes the weather conditions
	 * for that day.
	 * @return the weather description, or an empty string
	 */
	public final String getDescription() {
		String description;

		description = (String) values.get("description");

		if (description == null) return "";
		return description;
	}

	/**
	 * getHighTemp returns the high temperature for that day.
	 * @return the high temperature for that day, or an empty string
	 */
	public final String getHighTemp() {
		String temp;

		temp = (String) values.get("high_temp");

		if (temp == null) return "";
		return temp;
	}

	/**
	 * getLowTemp returns the low temperature for that day.
	 * @return the low temperature for that day, or an empty string
	 */
	public final String getLowTemp() {
		String temp;

		temp = (String) values.get("low_temp");

		if (temp == null) return "";
		return temp;
	}

	public final String getWindSpeed() {
		// Unlike the getters above, these return null when the key is absent.
		return (String) values.get("wind_speed");
	}

	public final String getHumidity() {
		return (String) values.get("humidity");
	}

	public final String getBeaufort() {
		return (String) values.get("beaufort");
	}

	public final String getWindShort() {
		return (String) values.get("wind_short");
	}

	public final String getPrecipProbability() {
		return (String) values.get("precip_prob");
	}
}
