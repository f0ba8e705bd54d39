/*
 * Starts the MIDlet with empty record stores and checks the startup prompt, screen 20: Yes opens
 * the search form, and No on a second start ends the MIDlet.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: first start with empty record stores. */
public class FirstStartTest extends MidletTestSupport {

    @Test
    public void startupPromptLeadsToSearchOrExit() throws Exception {
        WeatherMIDlet app = start();
        assertNotNull(WeatherMIDlet.getMainScreen(app));
        assertEquals("Startup", waitFor(20).getTitle());
        command("Yes");
        assertEquals("Search", waitFor(8).getTitle());

        // A second start in the same JVM shows the prompt again, because the first run stored no
        // city.
        app = start();
        waitFor(20);
        command("No");
        // Gives the MIDlet half a second to be destroyed before the bridge is checked.
        Thread.sleep(500);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
