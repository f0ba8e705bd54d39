package weather;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextWrapperTest extends MidletTestSupport {

    @BeforeClass
    public static void setUp() throws Exception {
        start(); // fonts come from the host's device
    }

    @Test
    public void wrapsAtBlanksAndCutsAWordWiderThanTheLine() {
        Font font = Font.getDefaultFont();
        TextWrapper words = new TextWrapper(font, "aaa bbb ccc", font.stringWidth("aaa bbb"));
        assertEquals(8, words.nextLine());
        assertEquals(11, words.nextLine());
        assertEquals(-1, words.nextLine());

        TextWrapper word = new TextWrapper(font, "abcdefgh", font.stringWidth("abcd"));
        assertEquals(4, word.nextLine());
        assertEquals(8, word.nextLine());
        assertEquals(-1, word.nextLine());
    }
}
