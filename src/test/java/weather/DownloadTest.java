package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 4: download a city's forecast. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest extends MidletTestSupport {

    /**
     * One server and one MIDlet serve all tests, so the Oslo download made first stays stored for
     * the later ones.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        startServer();
        start();
    }

    @Test
    public void downloadCachesStoresAndOpensStartupView() throws Exception {
        search("Oslo");
        download(0);

        assertEquals("Oslo", current().getTitle());
        assertEquals("1007", WeatherStore.getHomeCity().getId());
        // The keys line up with ForecastCache.types by position, and so do the counts, so types[0]
        // pairs with "df" and 9.
        String[] types = ForecastCache.types;
        String[] keys = {"df", "ef", "af", "mf", "hc"};
        int[] counts = {9, 6, 1, 1, 12};
        // Read fresh from the record store, so the check sees what was written and not the copy
        // held in memory.
        Hashtable index = storedIndex();
        for (int i = 0; i < types.length; i++) {
            ForecastGroup group = ForecastCache.forType(types[i]).getEntry(new ForecastFetcher("1007"));
            assertEquals(types[i], counts[i], group.getCount());
            // An index key is the prefix, the city id and "en", for example "df1007en", and its
            // "end" value holds the item count as text.
            assertEquals(types[i], "" + counts[i], ((Hashtable) index.get(keys[i] + "1007en")).get("end"));
        }
        ForecastGroup days = ForecastCache.forType("expanded_forecast").getEntry(new ForecastFetcher("1007"));
        ForecastGroup sea = ForecastCache.forType("marine_forecast").getEntry(new ForecastFetcher("1007"));
        // The expanded forecast and the marine forecast must start on the same day.
        assertEquals(((ForecastDay) days.getItem(0)).getDayOfWeek(), ((MarineForecast) sea.getItem(0)).getDayOfWeek());
        RecordStore data = RecordStore.openRecordStore("WeatherData", false);
        // 29 is the sum 9+6+1+1+12 of the group counts checked above.
        assertEquals(29, data.getNumRecords());
        data.closeRecordStore();
    }

    @Test
    public void noOnThePromptReturnsToTheListAndAutomaticUpdatesSkipIt() throws Exception {
        // From the startup view, Locations opens the saved cities list, screen 6, whose Search
        // leads to the search form.
        command("Locations");
        waitFor(6);
        command("Search");
        type("Paris");
        command("OK");
        ((List) waitFor(9)).setSelectedIndex(0, true);
        command("OK");
        waitFor(12);
        // Declining the download prompt, screen 12, must return to the list with Oslo still the
        // first city.
        command("No");
        assertEquals("Oslo", ((List) waitFor(6)).getString(0));

        // With the prompt turned off, OK on a result goes straight to the startup view, screen 1,
        // and the Paris forecast (id 1006) must already be cached.
        WeatherStore.setAlwaysAsk(false);
        command("Search");
        type("Paris");
        command("OK");
        waitFor(9);
        command("OK");
        assertEquals("Paris", waitFor(1).getTitle());
        assertNotNull(ForecastCache.forType("detailed_forecast").getEntry(new ForecastFetcher("1006")));
    }

    @Test
    public void unreachableServerOrCutAnswerShowsTheErrorScreen() throws Exception {
        final NavigationController navigator = ((WeatherMIDlet) midlet).stateManager;
        command("Locations");
        waitFor(6);
        command("Search");
        type("Madrid");
        command("OK");
        waitFor(9);
        // A refused connection during the download must end on the error screen with a java.net or
        // java.io exception in the message.
        withoutServer(() -> {
            command("OK");
            waitFor(19);
        });
        assertTrue(navigator.message, navigator.message.matches("Network error: java\\.(net|io)\\.\\w+Exception.*"));

        command("OK");
        waitFor(6);
        command("Search");
        type("Madrid");
        command("OK");
        waitFor(9);
        // The reply breaks off inside an element, so parsing fails and no detailed entry may be
        // left in the stored index for the key checked below.
        withServerAnswering("<forecasts><location type=\"detailed\"><forecast weekday=\"Monday\"/><forecast", () -> {
            command("OK");
            waitFor(19);
        });
        assertEquals(null, storedIndex().get("df1009en"));
    }
}
