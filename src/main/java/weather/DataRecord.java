package weather;

import java.util.Date;
import java.util.Hashtable;

/**
 * Subclasses supply the value table and the ordered key list, and all serialization here works on
 * those two.
 */
public abstract class DataRecord {

	/**
	 * parsedDate caches the date parsed from the "iso8601" value.
	 */
	protected Date parsedDate;

	/**
	 * The name and values held in this and the subclass representing
	 * this data.
	 */
	protected abstract Hashtable getValues();
	protected abstract String[] getKeys();

	/**
	 * Loads an instance from an array of bytes. To be more precise, it translates
	 * a sequence of "key#value|" pairs into entries of the Hashtable.
	 * @param bytes the array of bytes containing the data
	 */
	public final void loadFrom(byte[] bytes) {
		Hashtable values = this.getValues();

		StringBuffer string = new StringBuffer();

		char[] characters = null;

		try {
			characters = new String(bytes, "UTF-8").toCharArray();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < characters.length; i++) {
			string.append(characters[i]);
		}

		StringBuffer currentKey = new StringBuffer();
		StringBuffer currentValue = new StringBuffer();

		boolean parsingKey = true;

		// A '#' switches to reading the value, and a '|' stores the pair and starts a new key. For
		// example, "high_temp#20|low_temp#12|" yields two entries. Text after the last '|' is
		// never stored.
		for (int i = 0; i < string.length(); i++) {

			char tempChar = string.charAt(i);

			if (tempChar == '#') {
				parsingKey = false;
			} else if (tempChar == '|') {
				parsingKey = true;
				// If a key repeats, the later pair replaces the earlier one.
				values.put(currentKey.toString(), currentValue.toString());
				currentKey = new StringBuffer();
				currentValue = new StringBuffer();
			} else {
				if (parsingKey) {
					currentKey.append(tempChar);
				} else {
					currentValue.append(tempChar);
				}
			}
		}
	}

	/**
	 * Loads an instance to an array of bytes. To be more precise, it makes an
	 * array of bytes out of a legal Hashtable.
	 * @return an array of bytes
	 */
	public final byte[] toBytes() {

		Hashtable fvalues = this.getValues();

		StringBuffer string = new StringBuffer();

		String[] keys = this.getKeys();

		// Keys with no value are left out, so they stay absent when the bytes are loaded back.
		for (int i = 0; i < keys.length; i++) {
			if (fvalues.get(keys[i]) == null) continue;
			string.append(keys[i]);
			string.append("#");
			string.append(fvalues.get(keys[i]));
			// Always true, so every pair ends with the separator the parser expects.
			if (i != keys.length) { string.append("|"); }
		}

		byte[] result = null;

		try {
			result = string.toString().getBytes("UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public final String toString() {
		return this.getValues().toString();
	}

	/**
	 * Copies the values of the known keys from the given Hashtable.
	 * @param hvalues the Hashtable whose values are to be copied
	 */
	public final void copyFrom(Hashtable hvalues) {

		Hashtable values = this.getValues();
		String[] keyNames = this.getKeys();
	
		try {
			for (int i = 0; i < keyNames.length; i++) {
				String key = keyNames[i];
				// Only listed keys are copied, and null values are skipped, so existing entries
				// stay.
				String value = (String) hvalues.get(keyNames[i]);

				if (key != null && value != null) {
					values.put(key, value);
				}
			}
		}
		catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * getDate returns the date this Forecast is applicable for. It is parsed
	 * from the property "iso8601".
	 * @return a Date object representing the date of this Forecast
	 */
	public final Date getDate() {
		Date date;
		// Parse only once and reuse the result.
		if (parsedDate == null) {
			String temp = (String) getValues().get("iso8601");
			date = WeatherUtil.parseDate(temp);
			parsedDate = date;
		} else {
			date = parsedDate;
		}

		return date;
	}

	/**
	 * getExpiration returns the date on which the data is to expire,
	 * read from the milliseconds stored in "expiration".
	 *
	 * @return the expiration date
	 */
	public final Date getExpiration() {
		Hashtable values = this.getValues();

		String expirationString = (String) values.get("expiration");
		// "expiration" holds milliseconds since the epoch as decimal text. For example, "86400000"
		// is one day after the epoch.
		Date expiration = new Date(Long.parseLong(expirationString));

		return expiration;
	}
}
