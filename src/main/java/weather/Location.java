package weather;

import java.util.Hashtable;

public final class Location {

	private String id = null;
	private String name = null;
	private String region = null;

	public final void setId(String newId) {
		id = newId;
	}

	public final String getId() {
		return id;
	}

	public final void setName(String newName) {
		name = newName;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns the first element produced by WeatherUtil.splitFirst on the comma.
	 */
	public final String getCityName() {
		String[] data = WeatherUtil.splitFirst(name, ',');
		return data[0];
	}

	public final void setRegion(String newRegion) {
		region = newRegion;
	}

	public final String getRegion() {
		return region;
	}

	/**
	 * Loads an instance from an array of bytes. To be more precise, it translates
	 * a sequence of "key#value|" pairs into the id, name and region.
	 *
	 * @param bytes the array of bytes containing the data
	 */
	public final void loadFrom(byte[] bytes) {
		Hashtable values = new Hashtable();

		StringBuffer string = new StringBuffer();

		// This uses the platform default encoding, and so does toBytes, so both directions of
		// Location use the same charset.
		char[] characters = new String(bytes).toCharArray();

		for (int i = 0; i < characters.length; i++) {
			string.append(characters[i]);
		}

		StringBuffer currentKey = new StringBuffer();
		StringBuffer currentValue = new StringBuffer();

		boolean parsingKey = true;

		for (int i = 0; i < string.length(); i++) {

			char tempChar = string.charAt(i);

			if (tempChar == '#') {
				parsingKey = false;
			} else if (tempChar == '|') {
				parsingKey = true;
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

		// Keys absent from the bytes leave the matching field null.
		id = (String) values.get("id");
		name = (String) values.get("name");
		region = (String) values.get("region");
	}

	/**
	 * Loads an instance to an array of bytes. To be more precise, it makes an
	 * array of bytes out of a legal Hashtable.
	 * @return an array of bytes
	 */
	public final byte[] toBytes() {

		// Hashtable.put throws NullPointerException on a null value, so id, name and region must
		// all be set before calling toBytes.
		Hashtable fvalues = new Hashtable();

		fvalues.put("id", id);
		fvalues.put("name", name);
		fvalues.put("region", region);

		StringBuffer string = new StringBuffer();

		String[] keys = new String[] { "id", "name", "region" };

		for (int i = 0; i < keys.length; i++) {
			string.append(keys[i]);
			string.append("#");
			string.append(fvalues.get(keys[i]));
			// Always true, so every pair ends with the separator the parser expects.
			if (i != keys.length) { string.append("|"); }
		}

		return string.toString().getBytes();
	}
}
