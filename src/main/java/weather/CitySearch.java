package weather;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class CitySearch implements Labeled {

	/** The search string used to lookup cities */
	String query;
	
	/**
	 * Creates a new CitySearch object
	 * 
	 * @param query 
	 * 			The search string that will be used to find cities
	 */
	CitySearch(String query) {
		// Only spaces are escaped; every other character of the query goes into the URL unchanged,
		// e.g. "New York" becomes "New%20York".
		this.query = WeatherUtil.replace(query, " ", "%20");
	}
	
	/**
     * Returns an array of possible location names and IDs based on the
     * requested query string
     * @throws Exception 
     */
    public final Location[] search() throws Exception {
        
    	// Open a connection to our server
    	Hashtable connectionTable = null;
		// The exception is printed and rethrown, so connectionTable is never null past this block.
		try {
			connectionTable = WeatherHttp.openConnection(label());
		}
		catch (Exception e) { e.printStackTrace(); throw e; } 
        HttpConnection c = (HttpConnection) connectionTable.get("httpConnection");
        
        // read the xml data into a vector
        XmlRecordReader r = new XmlRecordReader();
        // Each element is a Hashtable of one tag's attributes plus its name under "tagname".
        Vector xmlData = r.readConnection(c);
        
        // make an array of Locations to return
        Location[] locations = new Location[xmlData.size()];
        
        // stuff the xmlData into the locations array
        int j = 0;
        // The array is sized for every record; j counts only the city records stored so far.
        for (int i=0; i<xmlData.size(); i++) {
        	Hashtable record = (Hashtable)xmlData.elementAt(i);
        	String tagName = (String)record.get("tagname");
        	// Every record must carry "tagname", or equals throws NullPointerException.
        	if (tagName.equals("city")) {
        		// get city attributes
        		String cityName = (String)record.get("name");
        		String state = (String)record.get("state");
        		String country = (String)record.get("country_name");
        		
        		// decode html entities in city, state, and country attributes
        		cityName = HtmlDecoder.decodeEntities(cityName);
    			state = HtmlDecoder.decodeEntities(state);
    			country = HtmlDecoder.decodeEntities(country);
    			
    			// make a friendly location name: "Atlanta, GA USA"
    			String locationName = cityName +", " + state + " " + country;
    			
    			// stuff it
        		Location thisLoc = new Location();
        		// Id and region are stored without entity decoding, unlike the name parts.
        		thisLoc.setId((String)record.get("id"));
        		thisLoc.setRegion((String)record.get("region"));
        		thisLoc.setName(locationName);
        		locations[j++] = thisLoc;
        	}
        }
		
        // only the city records fill the returned array
        Location[] cities = new Location[j];
        // Trims the array to the j cities; no city records gives a zero-length array, not null.
        System.arraycopy(locations, 0, cities, 0, j);
        return cities;
    }

    /**
     * Gets the URL
     * @return fully formatted URL
     */
    public final String label() {
    
    	ServerConfig c = new ServerConfig("client");
    	LocaleInfo p = WeatherMIDlet.getSettings();
		
    	// The query is inserted as already escaped by the constructor; metric is always requested.
    	return "http://" + c.lookup("server") + "/xml?" +
			"product="+ "search"+
			"&"+
			"search=" + query +
			"&"+
			"client=" + c.lookup("username") + 
			"&"+
			"client_password=" + c.lookup("password") +
			"&"+
			"metric=" + "true" +
			"&"+
			"language=" + p.getLanguageName();
	}
}
