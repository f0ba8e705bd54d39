package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: settings. */
public class SettingsTest extends MidletTestSupport {

    @BeforeClass
    public static void setUp() throws Exception {
        startServer();
        start();
        search("Madrid");
        download(0);
    }

    static String stored(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void settingsAreStoredAndChangeTheViews() throws Exception {
        command("Settings");
        Form form = (Form) waitFor(5);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(3)).setSelectedIndex(1, true);
        command("OK");

        waitFor(3);
        assertEquals("3", stored("Startup"));
        assertEquals("0", stored("Metric"));
        assertEquals("2", stored("WindMeasure"));
        assertEquals("0", stored("AlwaysAsk"));
        assertTrue(paint().contains(" °F / "));
        command("Today");
        waitFor(1);
        command("Details");
        waitFor(2);
        assertTrue(paint().matches("(?s).*\n \\d+ m/s \\w+\n.*"));
    }
}
