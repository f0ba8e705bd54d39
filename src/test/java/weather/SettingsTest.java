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

        command("Back");
        waitFor(1);
        command("Marine");
        waitFor(15);
        ForecastFetcher madrid = new ForecastFetcher("1009");
        MarineForecast sea = (MarineForecast) ForecastCache.forType("marine_forecast").getEntry(madrid).getItem(0);
        double kmh = Double.parseDouble(sea.getWindSpeed());
        String text = paint();
        assertTrue(text, text.contains("\n " + Math.round(kmh / 3.6) + " m/s\n"));
        assertTrue(text, text.contains("\n " + Math.round(Double.parseDouble(sea.getWaveHeight()) * 3.28) + " ft\n"));
        WeatherStore.setWindMeasure(3);
        text = paint();
        assertTrue(text, text.contains("\n " + Math.round(kmh * 0.62) + " mph\n"));

        command("Back");
        waitFor(1);
        command("Climate");
        waitFor(14);
        ClimateRecord january = (ClimateRecord) ForecastCache.forType("historical_climate").getEntry(madrid).getItem(0);
        text = paint();
        assertTrue(text, text.endsWith("\n  " + Math.round(Double.parseDouble(january.getAvgPrecipitation()) / 2.54) + " in\n"));
    }
}
