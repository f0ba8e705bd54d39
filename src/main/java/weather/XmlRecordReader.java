package weather;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 *
 *  Class reads XML from the server into Hashtable records
 *
 */
public final class XmlRecordReader {

    /**
     *  Vector of Hashtables: <key, value>
     */
    private Vector records; 

    /**
     *  Reads XML stream into list of Hashtables
     */
    private Vector readRecords(Reader reader) throws Exception {

        // Flattens the document. Each start tag at depth 2 or more becomes one map; text content
        // and nesting are dropped.
        records = new Vector();

        try {

            KXmlParser xpp = new KXmlParser();
            xpp.setInput(reader);

            while ((xpp.next()) != XmlPullParser.END_DOCUMENT) {

                Hashtable mapElement = new Hashtable();

                // skip tags without a name, tags above depth 2
                // and end tags
                if ((xpp.getName() == null) || 
                    (xpp.getDepth() < 2) || (xpp.getEventType() == XmlPullParser.END_TAG)) {
                
                    continue;

                } else { // this is data that we want; 
                    //      tag name and/or attribute <key,value> pairs

                    mapElement.put("tagname", xpp.getName());

                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                        // Attributes are stored after the tag name, so an attribute named
                        // "tagname" replaces it.
                        mapElement.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                    }

                    // add map to vector
                    records.addElement(mapElement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return records;
    }

    /**
     *  Read forecast from HttpConnection into list of data Hashtables.
     *
     *  @param httpConnection from the server
     *
     *  @return  forecast data
     *
     */
    public final Vector readConnection(HttpConnection httpConnection) throws Exception {       

        Reader xmlInput = null;

        try {
            xmlInput = new InputStreamReader(httpConnection.openInputStream());
            // readRecords also sets this field; both hold the same Vector.
            records = readRecords(xmlInput);

        } catch (Exception ioe) {
            System.out.println("IOException: " + ioe.getMessage());
            throw ioe;
        } finally {
            // The reader and the connection are closed on every path. Close errors are swallowed
            // so they cannot replace the result or the original exception.
            try {
                if (xmlInput != null) xmlInput.close();
                httpConnection.close();
            } catch (Exception e) {
            }
        }

        return records;
    }

}
