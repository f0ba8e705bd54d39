package weather;

import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kXML 2 pull parser that reads the given XML stream.
 */
public final class XmlTagParser extends KXmlParser {

    public XmlTagParser(Reader reader) throws XmlPullParserException {
        setInput(reader);
    }
}
