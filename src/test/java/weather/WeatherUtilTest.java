package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class WeatherUtilTest extends MidletTestSupport {

    @BeforeClass
    public static void setUp() throws Exception {
        start(); // the record stores keep the time zone shift
    }

    @Test
    public void replaceSwapsEveryMatchAndRejectsAnEmptyPattern() {
        assertEquals("San%20Diego%20CA", WeatherUtil.replace("San Diego CA", " ", "%20"));
        assertEquals("a<b", WeatherUtil.replace("a&lt;b", "&lt;", "<"));
        String same = "abc";
        assertSame(same, WeatherUtil.replace(same, "x", "y"));
        try {
            WeatherUtil.replace("abc", "", "x");
            throw new AssertionError("empty pattern accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void roundToIntRoundsOnTheFirstDecimalAwayFromZero() {
        assertEquals("22", WeatherUtil.roundToInt("21.7"));
        assertEquals("21", WeatherUtil.roundToInt("21.4"));
        assertEquals("21", WeatherUtil.roundToInt("21"));
        assertEquals("-4", WeatherUtil.roundToInt("-3.7"));
        assertEquals("-1", WeatherUtil.roundToInt("-0.5"));
        assertEquals("0", WeatherUtil.roundToInt("-0.2"));
    }

    @Test
    public void parseDateReadsTheFieldsAndKeepsTheZoneShift() {
        Calendar c = Calendar.getInstance();
        c.setTime(WeatherUtil.parseDate("2026-03-05T18:30:15.00-05:00"));
        assertEquals(2026, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals("-05:00", WeatherStore.getTimeZone());

        long shifted = WeatherUtil.getLocalTime().getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(shifted + 5 * 3600000L) < 5000);
    }

    @Test
    public void to24HourReadsMorningAfternoonAndTwelveOClockTimes() {
        assertEquals("15:45 ", WeatherUtil.to24Hour("3:45 PM"));
        assertEquals("8:05 ", WeatherUtil.to24Hour("8:05 AM"));
        assertEquals("12:40 ", WeatherUtil.to24Hour("12:40 PM"));
        assertEquals("0:15 ", WeatherUtil.to24Hour("12:15 AM"));
    }
}
