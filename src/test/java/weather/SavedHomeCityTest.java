/*
 * Starts the MIDlet twice per test with file-backed record stores, the way the phone window does,
 * so the second start sees only what the first left on disk. The stores live under a temporary
 * home directory that is cleared before each test, and each test starts its own server and stops
 * it afterwards. The three cases are a stored forecast, a forecast the server marks with "-1", and
 * a download that failed.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: a start with a saved home city, over the record stores a first run left on disk. */
public class SavedHomeCityTest extends MidletTestSupport {

    /**
     * Temporary directory set as user.home, under which the file record stores are written in
     * ".microemulator".
     */
    static File home;

    @BeforeClass
    public static void keepStoresInTemp() throws Exception {
        home = Files.createTempDirectory("weather-home").toFile();
        System.setProperty("user.home", home.getPath());
    }

    /**
     * Emptying the stores before each test makes every first start a real first start.
     */
    @Before
    public void clearStores() {
        delete(new File(home, ".microemulator"));
    }

    /**
     * Each test starts its own server, some with an argument, so it is stopped after every test.
     */
    @After
    public void stop() {
        stopServer();
    }

    /**
     * Deletes children before the directory itself, since a directory must be empty to be deleted.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    @Test
    public void storedForecastOpensStartupView() throws Exception {
        startServer();
        startFresh();
        search("Oslo");
        download(0);

        // The second start loads from disk and must open the saved city's today view directly.
        startFresh();
        assertEquals("Oslo", waitFor(1).getTitle());
        assertTrue(paint().contains("°C"));
    }

    @Test
    public void expiredForecastOffersRefresh() throws Exception {
        // The server is started with "-1", and the second start must show the refresh prompt,
        // screen 13.
        startServer("-1");
        startFresh();
        search("Paris");
        download(0);

        startFresh();
        waitFor(13);
        // Newlines are removed because the prompt is drawn as several wrapped strings.
        assertTrue(paint().replace("\n", "").contains("A newer forecast is available for Paris, do you want"));
    }

    @Test
    public void failedDownloadAsksToDownloadAgain() throws Exception {
        startServer();
        startFresh();
        search("Miami");
        command("OK");
        waitFor(12);
        // Stopping the server before confirming makes the download fail after the city is chosen.
        stopServer();
        command("Yes");
        waitFor(19);

        startFresh();
        // The city was saved but has no forecast, so the next start asks to download it, screen
        // 12.
        waitFor(12);
        assertTrue(paint().replace("\n", "").contains("No forecast is stored for this city. Download it now?"));
    }
}
