/*
 * Checks the exit prompt and a pause and resume cycle through MicroEmulator's MIDletAccess, after
 * downloading Atlanta so the startup view is available. Answering No returns to the today view.
 * After a pause, and another screen set by the host, resume must bring back the 3-day canvas.
 * Answering Yes ends the MIDlet.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 15: exit and pause. */
public class ExitAndPauseTest extends MidletTestSupport {

    /**
     * The download makes the today view, screen 1, the screen the MIDlet starts from.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        startServer();
        start();
        search("Atlanta");
        download(0);
    }

    @Test
    public void exitAsksAndResumeShowsTheCurrentScreen() throws Exception {
        command("Exit");
        waitFor(17);
        assertEquals("Do you want to exit?\n", paint());
        command("No");
        waitFor(1);

        command("3-day");
        waitFor(3);
        final MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        // Pause and resume run on the event thread, as the host itself would call them, in turn
        // with paints.
        serially(() -> host.pauseApp());
        Form hostScreen = new Form("host");
        // Replaces the display contents while paused, so the app must set its own canvas again
        // when resumed.
        Display.getDisplay(midlet).setCurrent(hostScreen);
        serially(() -> host.startApp());
        assertEquals(ForecastCanvas.class, waitFor(3).getClass());

        command("Exit");
        waitFor(17);
        command("Yes");
        // The half-second pause gives the destroy time to finish before the bridge is checked for
        // a different current MIDlet.
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
