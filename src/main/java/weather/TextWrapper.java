package weather;

import javax.microedition.lcdui.Font;

/**
 * Splits text into lines no wider than maxWidth pixels, one line per nextLine() call. The state is
 * kept in offset.
 */
public final class TextWrapper {

    String text;
    Font font;
    int maxWidth;
    int offset;

    public TextWrapper(Font font, String text, int maxWidth) {
        this.font = font;
        this.text = text;
        this.maxWidth = maxWidth;
    }

    /**
     * Returns the index just past the end of the next line and moves offset there, skipping one
     * separator. Returns -1 when the text is used up. For example, "ab cd" where only "ab" fits:
     * the first call returns 3, and the next line starts at 'c'.
     */
    public final int nextLine() {
        int index = offset, textLen = text.length();
        if (offset >= textLen) {
            // No more to wrap after offset
            return -1;
        }
        int startIndex = offset;
        while (true) {
            // Any character at or below ' ' ends a word, including '\n'.
            for (; (index < textLen && text.charAt(index) > ' '); index++);
            int strWidth = font.stringWidth(text.substring(startIndex, index));
            // A single word wider than the line is cut back a character at a time until it fits,
            // and the next line starts at the cut, with at least one character taken.
            if (offset == startIndex && strWidth > maxWidth) {
                // The first word is too long
                for (index--; font.stringWidth(text.substring(startIndex, index)) > maxWidth; index--);
                offset = Math.max(index, startIndex + 1);
                return offset;
            }
            if (strWidth <= maxWidth) {
                offset = index;
            }
            if (strWidth > maxWidth || index >= textLen || text.charAt(index) == '\n') {
                break;
            }
            index++;
        }
        // Skip the blank for the next line
        if (offset >= textLen) return offset;
        return ++offset;
    }
}
