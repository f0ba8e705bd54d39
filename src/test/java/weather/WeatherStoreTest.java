package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class WeatherStoreTest extends MidletTestSupport {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
        waitFor(20);
    }

    static Location city(String id) {
        Location l = new Location();
        l.setId(id);
        l.setName("City" + id + ", ST Country");
        l.setRegion("r" + id);
        return l;
    }

    static String ids() {
        StringBuilder ids = new StringBuilder();
        Location[] cities = WeatherStore.getCities();
        for (int i = 0; i < cities.length; i++) ids.append(cities[i].getId()).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void indexIsReadBackFromTheRecordStore() throws Exception {
        Hashtable entry = new Hashtable();
        entry.put("offset", "10");
        entry.put("end", "9");
        Hashtable index = new Hashtable();
        index.put("df1007en", entry);
        WeatherStore.saveIndex(index);
        assertSame(index, WeatherStore.loadIndex());

        Hashtable read = storedIndex();
        assertEquals(1, read.size());
        assertEquals("10", ((Hashtable) read.get("df1007en")).get("offset"));
        assertEquals("9", ((Hashtable) read.get("df1007en")).get("end"));
    }

    @Test
    public void citiesKeepTheNewestSixAndRemovalMovesHome() throws Exception {
        for (int i = 1; i <= 7; i++) WeatherStore.addCity(city("" + i));
        assertEquals("7 6 5 4 3 2", ids());
        WeatherStore.addCity(city("4"));
        assertEquals("4 7 6 5 3 2", ids());
        assertEquals("4", WeatherStore.getHomeCity().getId());
        Location stored = new Location();
        RecordStore city1 = RecordStore.openRecordStore("City1", false);
        stored.loadFrom(city1.getRecord(1));
        city1.closeRecordStore();
        assertEquals("7", stored.getId());

        WeatherStore.removeCity(city("4"));
        assertEquals("7 6 5 3 2", ids());
        assertEquals("7", WeatherStore.getHomeCity().getId());
        Location[] rest = WeatherStore.getCities();
        for (int i = 0; i < rest.length; i++) WeatherStore.removeCity(rest[i]);
        assertNull(WeatherStore.getHomeCity());
    }
}
