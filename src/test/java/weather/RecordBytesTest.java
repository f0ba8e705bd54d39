/*
 * Round-trips a ForecastDay and a Location through toBytes and loadFrom, checking which values
 * survive and how absent ones read back.
 */
package weather;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/** DataRecord and Location as they are written to and read from the record store. */
public class RecordBytesTest {

    /**
     * copyFrom keeps only the keys the record knows, so "unknown" is gone after the round trip.
     */
    @Test
    public void dataRecordRoundTripsItsKnownKeys() {
        Hashtable values = new Hashtable();
        values.put("high_temp", "21.5");
        values.put("weekday", "Tuesday");
        values.put("expiration", "86400000");
        values.put("unknown", "dropped");
        ForecastDay day = new ForecastDay();
        day.copyFrom(values);

        ForecastDay read = new ForecastDay();
        read.loadFrom(day.toBytes());
        assertEquals("21.5", read.getHighTemp());
        assertEquals("Tuesday", read.getWeekday());
        // The expiration text "86400000" comes back as a Date with that many milliseconds.
        assertEquals(86400000L, read.getExpiration().getTime());
        assertEquals(null, read.getValues().get("unknown"));
        // An absent key stays absent in the values, yet its getter returns an empty string.
        assertEquals(null, read.getValues().get("low_temp"));
        assertEquals("", read.getLowTemp());
    }

    @Test
    public void locationRoundTripsIdNameAndRegion() {
        // Only the id, the name and the region are written.
        Location city = new Location();
        city.setId("1006");
        city.setName("Paris, Ile-de-France France");
        city.setRegion("eu_w");
        Location read = new Location();
        read.loadFrom(city.toBytes());
        assertEquals("1006", read.getId());
        // The city name is the text before the comma of the full name.
        assertEquals("Paris", read.getCityName());
        assertEquals("eu_w", read.getRegion());
    }
}
