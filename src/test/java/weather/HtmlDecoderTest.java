/*
 * Checks that HtmlDecoder.decodeEntities turns named, hex and decimal entities into characters,
 * decodes until nested entities are gone, and turns null into an empty string.
 */
package weather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlDecoderTest {

    @Test
    public void decodesNamedNumericAndNestedEntities() {
        assertEquals("Fish & Chips \"Ltd\" <1>", HtmlDecoder.decodeEntities("Fish &amp; Chips &quot;Ltd&quot; &lt;1&gt;"));
        assertEquals("AB", HtmlDecoder.decodeEntities("&#x41;&#66;"));
        // "&amp;lt;" first gives "&lt;", which is decoded again to "<".
        assertEquals("<b>", HtmlDecoder.decodeEntities("&amp;lt;b&amp;gt;"));
        assertEquals("", HtmlDecoder.decodeEntities(null));
    }
}
