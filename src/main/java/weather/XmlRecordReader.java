package weather;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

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

        records = new Vector();

        try {

            XmlTagParser xpp = new XmlTagParser(reader);

            // event type 1 marks the end of the document
            while ((xpp.next()) != 1) {

                Hashtable mapElement = new Hashtable();

                // skip tags without a name, tags above depth 2
                // and end tags (event type 3)
                if ((xpp.getName() == null) || 
                    (xpp.getDepth() < 2) || (xpp.getEventType() == 3)) {
                
                    continue;

                } else { // this is data that we want; 
                    //      tag name and/or attribute <key,value> pairs

                    mapElement.put("tagname", xpp.getName());

                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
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
            xmlInput = new InputStreamReader(((InputConnection)httpConnection).openInputStream());
            records = readRecords(xmlInput);

        } catch (Exception ioe) {
            System.out.println("IOException: " + ioe.getMessage());
            throw ioe;
        } finally {
            try {
                if (xmlInput != null) xmlInput.close();
                httpConnection.close();
            } catch (Exception e) {
            }
        }

        return records;
    }

}
