/*
 * Walks through the views of a downloaded Oslo forecast: today with +12h steps, details, 3-day,
 * trend, climate months, marine, satellite map, about and help. setUp downloads once for the
 * class. Before each test the navigator's date is cleared and the stored startup screen is shown,
 * so every test starts from the today view, screen 1. Texts are checked by painting into a
 * recording Graphics, which keeps only the drawn strings, one to a line. Helpers derive the
 * expected weekdays from the cached expanded forecast.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ImageItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5 to 11 and 14: the views of a downloaded forecast. */
public class ForecastViewsTest extends MidletTestSupport {

    /**
     * Downloads once; each test then reuses the cached and stored Oslo forecast, id 1007.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        startServer();
        start();
        search("Oslo");
        download(0);
    }

    @Before
    public void showStartupView() throws Exception {
        // as right after the download
        ((WeatherMIDlet) midlet).stateManager.setDate(null);
        // as right after the download
        final NavigationController navigator = ((WeatherMIDlet) midlet).stateManager;
        // Runs on the event thread so the screen switch cannot interleave with a paint or key
        // event in progress.
        serially(() -> {
            navigator.setDate(null);
            navigator.showScreen(WeatherStore.getStartup());
        });
        waitFor(1);
    }

    /**
     * Weekday name of the given day index in the cached expanded forecast, used to check the
     * labels the views draw.
     */
    static String weekday(int day) {
        ForecastGroup days = ForecastCache.forType("expanded_forecast").getEntry(new ForecastFetcher("1007"));
        return ((ForecastDay) days.getItem(day)).getWeekday();
    }

    /**
     * Counts regex matches: the limit -1 keeps trailing empty parts, so "a:b:" split on ":" gives
     * three parts and a count of 2.
     */
    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void todayShowsTwoSegmentsStepsOnAndGoesBack() throws Exception {
        String first = paint();
        assertEquals(2, count(first, "(Morning|Afternoon|Evening|Night):"));
        assertEquals(2, count(first, " °C "));

        // +12h is picked from the menu, whose closing repaints the view under it
        final Displayable view = current();
        final Action plus12h = pick("+12h");
        String next = shownAfter(() -> {
            plus12h.run();
            view.getClass().getMethod("paint", Graphics.class).invoke(view, record(view, new StringBuffer()));
        });
        assertEquals(2, count(next, "(Morning|Afternoon|Evening|Night):"));
        assertNotEquals(first, next);
        // FIRE steps on once more, giving a third pair of segments that differs from both earlier
        // ones.
        String after = shownAfter(key(Canvas.FIRE));
        assertEquals(2, count(after, "(Morning|Afternoon|Evening|Night):"));
        assertNotEquals(next, after);
        assertNotEquals(first, after);

        // Today must return to exactly the first text, so the steps leave no offset behind.
        command("Today");
        waitFor(1);
        assertEquals(first, paint());
    }

    @Test
    public void aConditionWithoutItsOwnIconStillPaints() throws Exception {
        ForecastGroup days = ForecastCache.forType("detailed_forecast").getEntry(new ForecastFetcher("1007"));
        Object[] icons = new Object[days.getCount()];
        // Hashtable.put returns the old icon name, which is kept so the finally block can restore
        // every item for the later tests.
        for (int i = 0; i < icons.length; i++) icons[i] = days.getItem(i).getValues().put("icon_name", "volcano");
        try {
            assertEquals(2, count(paint(), " °C "));
        } finally {
            for (int i = 0; i < icons.length; i++) days.getItem(i).getValues().put("icon_name", icons[i]);
        }
    }

    @Test
    public void detailsShowPrecipitationWindHumidityAndSunAndMoon() throws Exception {
        command("Details");
        // The title is the first weekday, two spaces, then a number with a dot and two digits.
        assertTrue(waitFor(2).getTitle().matches(weekday(0) + "  \\d+\\.\\d\\d"));
        String text = paint();
        assertTrue(text, text.matches("(?s)Precipitation\n  \\d+ %\nWind speed\n \\d+ km/h \\w+\n"
                + "Humidity\n \\d+ %\n(\\d+:\\d\\d \n){4}"));
    }

    @Test
    public void threeDayShowsHighAndLowAndOpensTheSelectedDay() throws Exception {
        command("3-day");
        waitFor(3);
        String text = paint();
        assertEquals(3, count(text, " °C / "));
        assertTrue(text, text.startsWith(weekday(0)) && text.contains(weekday(1)) && text.contains(weekday(2)));

        // DOWN then FIRE opens the second day in the today view.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor(1);
        assertTrue(paint().startsWith(weekday(1)));
    }

    @Test
    public void trendShowsSixDaysAndADayWithoutDetailsOpensTheDayView() throws Exception {
        command("Trend");
        waitFor(4);
        String text = paint();
        assertEquals(6, count(text, " °C"));
        for (int day = 0; day < 6; day++) assertTrue(text.contains(weekday(day)));

        // UP then FIRE reaches the sixth day; it has no detailed segments, so its day view, screen
        // 18, opens instead.
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitFor(18);
        assertTrue(paint().startsWith(weekday(5) + "\n"));
        command("Back");
        waitFor(4);
    }

    @Test
    public void backLeavesTheTodayViewAfterPlus12h() throws Exception {
        // With startup set to 3, Back from the today view after +12h must land on the 3-day view;
        // the finally block restores 1 so the next setup shows the today view again.
        WeatherStore.setStartup(3);
        try {
            command("3-day");
            waitFor(3);
            press(Canvas.FIRE);
            waitFor(1);
            command("+12h");
            waitFor(1);
            command("Back");
            waitFor(3);
        } finally {
            WeatherStore.setStartup(1);
        }
    }

    @Test
    public void climateStepsThroughTheMonthsAndWraps() throws Exception {
        command("Climate");
        waitFor(14);
        assertTrue(paint().startsWith("Month\nJanuary\nRecord high\n"));
        command("Next");
        waitFor(14);
        assertTrue(paint().startsWith("Month\nFebruary\n"));
        // FIRE steps ten more months, from March through December, just as Next does.
        for (int month = 3; month <= 12; month++) {
            press(Canvas.FIRE);
            waitFor(14);
        }
        assertTrue(paint().startsWith("Month\nDecember\n"));
        command("Next");
        waitFor(14);
        assertTrue(paint().startsWith("Month\nJanuary\n"));

        // Leaving on February and reopening climate must start at January again.
        command("Next");
        waitFor(14);
        command("Back");
        waitFor(1);
        command("Climate");
        waitFor(14);
        assertTrue(paint().startsWith("Month\nJanuary\n"));
    }

    @Test
    public void marineShowsWindWavesAndSeaTemperature() throws Exception {
        command("Marine");
        waitFor(15);
        String text = paint();
        assertTrue(text, text.matches("\\w+ winds \\d+ to \\d+ km/h\nWind speed\n \\d+ km/h\n"
                + "Wave height\n \\d+\\.\\d m\nSea temperature\n -?\\d+ °C\n"));
    }

    @Test
    public void satelliteMapShowsTheRegionImageOrTheErrorScreen() throws Exception {
        command("Satellite map");
        Form map = (Form) waitFor(22);
        // The second form item holds the region image, which must be 160 pixels wide.
        assertEquals(160, ((ImageItem) map.get(1)).getImage().getWidth());

        command("Back");
        waitFor(1);
        // Without a server the map cannot load, so the error screen, 19, must show.
        withoutServer(() -> {
            command("Satellite map");
            waitFor(19);
        });
        assertEquals("No forecast available\n", paint());
    }

    @Test
    public void aboutAndHelpShowAndGoBack() throws Exception {
        command("About");
        Alert about = (Alert) waitFor(16);
        assertTrue(about.getString().contains("WeatherForecast"));
        command("Back");
        waitFor(1);
        command("Help");
        assertEquals("Help", waitFor(21).getTitle());
        command("Back");
        waitFor(1);
    }
}
