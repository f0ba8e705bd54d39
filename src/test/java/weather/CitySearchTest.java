package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 3: search for a city. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CitySearchTest extends MidletTestSupport {

    /**
     * Runs once for the class, so the server process and the MIDlet stay up across all three
     * tests; stopServer in the support class ends the process afterwards.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        startServer();
        start();
    }

    @Test
    public void firstSearchAsksForInternetThenListsMatches() throws Exception {
        // The search helper starts from the startup prompt of a first start and ends on the
        // results list, screen 9.
        List results = search("a");
        assertEquals("Locations", results.getTitle());
        assertEquals(6, results.size());
        // Each entry joins the city name, a comma, the state and the country, so Paris shows as
        // "Paris, Ile-de-France France".
        assertEquals("Paris, Ile-de-France France", results.getString(4));

        // Back leaves the results list for the search form, screen 8, which type waits for before
        // filling its field.
        command("Back");
        type("san d");
        command("OK");
        results = (List) waitFor(9);
        assertEquals(1, results.size());
        assertEquals("San Diego, CA USA", results.getString(0));
        // Polls every 50 ms for up to two seconds until no loader thread is left, so a spinner
        // still running after the list appears fails the test.
        for (long end = System.currentTimeMillis() + 2000; spinnerRuns(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("the loading spinner still runs");
        }
    }

    /**
     * Counts a thread as the spinner when its class is nested in NavigationController, since those
     * class names start with "weather.NavigationController$".
     */
    static boolean spinnerRuns() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("weather.NavigationController$")) return true;
        }
        return false;
    }

    @Test
    public void searchErrorsShowTheErrorScreen() throws Exception {
        // Starts where the first test stopped, on the results list, and searches with an empty
        // query, which must reach the error screen, 19.
        command("Back");
        type("");
        command("OK");
        waitFor(19);
        assertEquals("No city names found\n", paint());

        command("OK");
        type("zzz");
        command("OK");
        waitFor(19);
        assertEquals("No city names found\n", paint());

        command("OK");
        type("Oslo");
        // Port 1 on loopback has no listener, so the connection fails and the navigator records a
        // network error.
        withoutServer(() -> {
            command("OK");
            waitFor(19);
        });
        assertTrue(paint().startsWith("Network error"));
        String message = ((WeatherMIDlet) midlet).stateManager.message;
        // The message names the failing exception class, which may come from java.net or java.io
        // depending on where the connection broke.
        assertTrue(message, message.matches("Network error: java\\.(net|io)\\.\\w+Exception.*"));
    }

    @Test
    public void searchListsOnlyTheCitiesOfTheAnswer() throws Exception {
        command("OK");
        type("Oslo");
        // Every request gets this one-city XML, so the list must hold exactly that city and
        // nothing left over from earlier searches.
        withServerAnswering("<search><results><city id=\"1007\" name=\"Oslo\" state=\"Oslo\""
                + " country_name=\"Norway\" region=\"eu_n\"/></results></search>", () -> {
            command("OK");
            List results = (List) waitFor(9);
            assertEquals(1, results.size());
            assertEquals("Oslo, Oslo Norway", results.getString(0));
        });
    }
}
