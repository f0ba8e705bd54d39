package weather;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13: saved locations. */
public class SavedLocationsTest extends MidletTestSupport {

    @BeforeClass
    public static void setUp() throws Exception {
        startServer();
        start();
        search("Boston");
        download(0);
    }

    static List locations() throws Exception {
        command("Locations");
        return (List) waitFor(6);
    }

    @Test
    public void locationsAreListedNewestFirstSelectedAndDeleted() throws Exception {
        locations();
        command("Search");
        type("Oslo");
        command("OK");
        waitFor(9);
        download(0);

        List list = locations();
        assertEquals("Oslo", list.getString(0));
        assertEquals("Boston", list.getString(1));
        list.setSelectedIndex(1, true);
        command("Select");
        assertEquals("Boston", waitFor(1).getTitle());
        assertEquals("Boston", WeatherStore.getHomeCity().getCityName());

        list = locations();
        assertEquals("Boston", list.getString(0));
        command("Delete all");
        assertEquals("Delete all", waitFor(23).getTitle());
        command("No");
        waitFor(6);
        command("Delete");
        assertEquals("Delete", waitFor(23).getTitle());
        command("Yes");
        list = (List) waitFor(6);
        assertEquals(1, list.size());
        assertEquals("Oslo", list.getString(0));
        // the city on view is gone: Back shows the one left and does not save the deleted one again
        command("Back");
        assertEquals("Oslo", waitFor(1).getTitle());
        assertEquals(1, locations().size());

        command("Delete all");
        assertEquals("Delete all", waitFor(23).getTitle());
        command("Yes");
        waitFor(8);
        command("Back");
        waitFor(8);
        assertEquals(0, WeatherStore.getCities().length);
    }
}
