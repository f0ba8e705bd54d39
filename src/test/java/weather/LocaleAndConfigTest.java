/*
 * Checks LocaleInfo's language code, language name and string lookup under different values of the
 * microedition.locale property. It also checks ServerConfig's mapping of condition names to the
 * icon files the app ships.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** LocaleInfo and ServerConfig. */
public class LocaleAndConfigTest {

    /**
     * Sets the locale property only while LocaleInfo is built and restores the earlier value in
     * finally, so other tests keep the JVM's setting; null clears the property for that build.
     */
    static LocaleInfo locale(String name) {
        String before = System.getProperty("microedition.locale");
        if (name == null) System.clearProperty("microedition.locale");
        else System.setProperty("microedition.locale", name);
        try {
            return new LocaleInfo();
        } finally {
            System.setProperty("microedition.locale", before);
        }
    }

    @Test
    public void localeGivesLanguageCodeAndName() {
        // The code is the part before the hyphen: "fr-CA" gives "fr".
        assertEquals("fr", locale("fr-CA").getLanguageCode());
        assertEquals("french", locale("fr-CA").getLanguageName());
        assertEquals("de", locale("de").getLanguageCode());
        assertEquals("german", locale("de").getLanguageName());
        // A locale with no known language falls back to english, and with no property the code is
        // "en".
        assertEquals("english", locale("xx-YY").getLanguageName());
        assertEquals("en", locale(null).getLanguageCode());
    }

    @Test
    public void stringsComeFromTheBundleOrFallBackToTheKey() {
        assertEquals("Satellite map", locale("en-US").getString("satellite_map"));
        assertEquals("Yes", locale("fr-CA").getString("yes"));
        // A key with no other entry comes back as itself.
        assertEquals("Wednesday", locale("en-US").getString("Wednesday"));
        // Month indexes count from zero, so 11 is December.
        assertEquals("December", locale("en-US").getMonthName(11));
    }

    @Test
    public void conditionsMapToTheIconsTheAppShips() {
        ServerConfig client = new ServerConfig("client");
        // Related conditions share one icon, and a name that has no mapping, such as "volcano",
        // comes back unchanged.
        assertEquals("sunny", client.lookup("mostly_sunny"));
        assertEquals("showers", client.lookup("night_sprinkles"));
        assertEquals("tstorms", client.lookup("hurricane"));
        assertEquals("volcano", client.lookup("volcano"));
        // The mapped name must have a matching .png resource on the classpath.
        assertNotNull(getClass().getResource("/" + client.lookup("night_mostly_cloudy") + ".png"));
    }
}
