package weather;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/** 
 *  Fetch detailed forecast for one location. 
 */
public final class ForecastFetcher implements Labeled {

    String locationId;

    /**
     * The id goes into label() as given, and that URL is both the request and the cache key.
     */
    public ForecastFetcher(String lid) {
        locationId = lid;
    }

    /**
     *  Fetch complete forecast from the server.
     */
    public final Hashtable fetchForecast() throws Exception {

        // The map returned by openConnection must hold "expiration" and "httpConnection"; both are
        // read below. Connection failures are logged and rethrown, so callers still see them.
        Hashtable response = null;
        try {
            // fetch data using WeatherHttp class
            response = WeatherHttp.openConnection(label());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // get response expiration
        String expiration = (String) response.get("expiration");

        // create return map
        Hashtable responseMap = new Hashtable();

        // create data lists for different forecast types
        Vector detailedForecast = new Vector();
        Vector extendedForecast = new Vector();
        Vector marineForecast = new Vector();
        Vector astronomyForecast = new Vector();
        Vector historicalClimate = new Vector();

        Hashtable recMap;
        HttpConnection httpConnection;
        XmlRecordReader xmlReader;
        Vector xmlVector;
        DataRecord rec;

        // Sections are told apart only by how many location elements have been seen. 1 is day
        // forecasts, 2 is extended, 3 is marine, 4 is astronomy and 5 is climate observations. A
        // response with its locations in another order fills the wrong lists. Records at level 0
        // or above 5 are ignored.
        int locationLevel = 0;

        // readConnection closes this connection, so everything needed from the response is read in
        // this one call.
        httpConnection = (HttpConnection) response.get("httpConnection");
        xmlReader = new XmlRecordReader();

        // read data into map
        xmlVector = xmlReader.readConnection(httpConnection);

        try {
            
            for (int recordIdx = 0; recordIdx < xmlVector.size(); recordIdx++) {
    
                // Each record is one element's attributes plus its "tagname", in document order.
                recMap = (Hashtable) xmlVector.elementAt(recordIdx);
                
                // add expiration to map
                recMap.put("expiration", expiration);

                String tagName = (String) recMap.get("tagname");

                // Counted before the checks below, so forecasts inside the first location element
                // already see level 1.
                if (tagName.equals("location")) locationLevel++;

                if ((locationLevel == 1) && (tagName.equals("forecast"))) {

                    // create hashtable that will hold decoded entries
                    Hashtable decodedEntries = new Hashtable();

                    // decode the entries for each of the record's fields
                    String rawEntry;
                    // Only the listed fields are copied; other attributes of the element are
                    // dropped.
                    for (int i = 0; i < DayForecast.fieldNames.length; i++) {
                        
                        rawEntry = (String) recMap.get(DayForecast.fieldNames[i]);

                        String decodedEntry = HtmlDecoder.decodeEntities(rawEntry);

                        // store the decoded entry
                        decodedEntries.put(DayForecast.fieldNames[i],decodedEntry);
                    }

                    // create forecast record object
                    rec = new DayForecast();

                    // initialize record object with map
                    rec.copyFrom(decodedEntries);

                    // add entry to forecast list
                    detailedForecast.addElement(rec);

                } else if ((locationLevel == 2) && (tagName.equals("forecast"))) {


                    // create hashtable that will hold decoded entries
                    Hashtable decodedEntries = new Hashtable();

                    // decode the entries for each of the record's fields
                    String rawEntry;
                    for (int i = 0; i < ForecastDay.keyNames.length; i++) {
                
                        rawEntry = (String) recMap.get(ForecastDay.keyNames[i]);

                        String decodedEntry = HtmlDecoder.decodeEntities(rawEntry);

                        // store the decoded entry
                        decodedEntries.put(ForecastDay.keyNames[i],decodedEntry);
                    }

                    // create forecast record object
                    rec = new ForecastDay();

                    // initialize record object with map
                    rec.copyFrom(decodedEntries);

                    // add entry to forecast list
                    extendedForecast.addElement(rec);

                } else if ((locationLevel == 3) && (tagName.equals("forecast"))) {
    
                    // create hashtable that will hold decoded entries
                    Hashtable decodedEntries = new Hashtable();

                    // decode the entries for each of the record's fields
                    String rawEntry;
                    for (int i = 0; i < MarineForecast.FIELD_NAMES.length; i++) {
                        rawEntry = (String) recMap.get(MarineForecast.FIELD_NAMES[i]);

                        String decodedEntry = HtmlDecoder.decodeEntities(rawEntry);

                        // store the decoded entry
                        decodedEntries.put(MarineForecast.FIELD_NAMES[i],decodedEntry);
                    }
                    // create forecast record object
                    rec = new MarineForecast();
                    // initialize record object with map
                    rec.copyFrom(decodedEntries);
                    // add entry to forecast list
                    marineForecast.addElement(rec);

                } else if ((locationLevel == 4) && (tagName.equals("forecast"))) {

                    // create hashtable that will hold decoded entries
                    Hashtable decodedEntries = new Hashtable();

                    // decode the entries for each of the record's fields
                    String rawEntry;
                    for (int i = 0; i < AstronomyForecast.fields.length; i++) {
                        rawEntry = (String) recMap.get(AstronomyForecast.fields[i]);

                        // decode any html entities (ampersand code), etc.
                        String decodedEntry = HtmlDecoder.decodeEntities(rawEntry);

                        // store the decoded entry
                        decodedEntries.put(AstronomyForecast.fields[i],decodedEntry);
                    }

                    // create forecast record object
                    rec = new AstronomyForecast();

                    // initialize record object with map
                    rec.copyFrom(decodedEntries);

                    // add entry to forecast list
                    astronomyForecast.addElement(rec);

                } else if ((locationLevel == 5) && (tagName.equals("observation"))) {

                    // create hashtable that will hold decoded entries
                    Hashtable decodedEntries = new Hashtable();

                    // decode the entries for each of the record's fields
                    String rawEntry;
                    for (int i = 0; i < ClimateRecord.fieldNames.length; i++) {
                        rawEntry = (String) recMap.get(ClimateRecord.fieldNames[i]);

                        // decode any html entities (ampersand code), etc.
                        String decodedEntry = HtmlDecoder.decodeEntities(rawEntry);

                        // store the decoded entry
                        decodedEntries.put(ClimateRecord.fieldNames[i],decodedEntry);
                    }

                    // create forecast record object
                    rec = new ClimateRecord();

                    // initialize record object with map
                    rec.copyFrom(decodedEntries);

                    // add entry to forecast list
                    historicalClimate.addElement(rec);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // add forecast records to map with element key
        responseMap.put("detailed_forecast", detailedForecast);
        // The keys match ForecastCache.types. The extended list is stored under
        // "expanded_forecast". A section absent from the response still gets an empty list.
        responseMap.put("expanded_forecast", extendedForecast);
        responseMap.put("marine_forecast", marineForecast);
        responseMap.put("astronomy_forecast", astronomyForecast);
        responseMap.put("historical_climate", historicalClimate);

        return responseMap;
    }

    /**
     *  Create label URL.
     */
    public final String label() {

        // get configuration info; 
        // host name & user information
        ServerConfig client = new ServerConfig("client");

        // get settings info for the language
        LocaleInfo settings = WeatherMIDlet.getSettings();
        
        // create url
        return new StringBuffer()
                .append("http://")
                .append(client.lookup("server"))
                .append("/xml?")
                .append("id=")
                .append(locationId)
                .append("&")
                .append("client=")
                .append(client.lookup("username"))
                .append("&")
                .append("client_password=")
                .append(client.lookup("password"))
                .append("&")
                .append("language=")
                .append(settings.getLanguageName())
                .append("&")
                .append("product=complete_forecast")
                .append("&")
                .append("metric=true")
                .append("&")
                .append("version=partner_0").toString();
    }
}
