/*
 * Opens HTTP GET connections and downloads images over them. openConnection passes straight to
 * fetchHeaders, which sends the request and returns a Hashtable holding the still-open connection
 * under "httpConnection" and the response expiration under "expiration". fetchImage takes that
 * connection, reads the whole body into memory and decodes it as an Image. On success fetchHeaders
 * leaves the connection open, so whoever takes it from the table must close it.
 */
package weather;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class WeatherHttp {

	static {
	    // User agent string; it is built but not sent
	    StringBuffer
	    buf =  new StringBuffer();
	    buf.append("SIE-")
	    .append(System.getProperty("microedition.platform"))
	    .append(System.getProperty("com.siemens.mp.osversion"))
	    .append(" WeatherForecast").append("/").append("LG3")
	    .append(" ")
	    .append(System.getProperty("microedition.profiles"))
	    .append("/")
	    .append(System.getProperty("microedition.configuration"))
	    ;
	}
    // Get Connection
    public static Hashtable openConnection (String link) throws Exception {
        return fetchHeaders(link);
    }
    
    private static Hashtable fetchHeaders(String link) throws Exception {
    	HttpConnection httpConnection = null;
    	Hashtable results = new Hashtable();
        try {
            // create connection
        	httpConnection = (HttpConnection) Connector.open(link);
            
            // set some request method
            httpConnection.setRequestProperty("Connection", "close");
            httpConnection.setRequestMethod(HttpConnection.GET);
            String expiration = null;
            // getResponseCode sends the request, so the header and method must be set before it;
            // expiration stays null for any status other than 200, and for 200 holds the
            // getExpiration value as decimal text, which is 0 when the server gives none.
            if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
            	expiration = "" + httpConnection.getExpiration();
            }
            
            results.put("httpConnection", httpConnection);
            results.put("expiration", expiration);
            
        } catch (Exception e) {
            // On failure the connection is closed here, since the caller never receives it, and
            // the original exception is then rethrown.
            try {
                if (httpConnection != null) httpConnection.close();
            } catch (Exception closing) {
            }
            throw e;
        }
        return results;
    }
    
    public static Image fetchImage (String path) throws Exception {
        HttpConnection conn = null;
        DataInputStream di = null;
        ByteArrayOutputStream body = null;
        try {
            Hashtable results = openConnection(path);
            conn = (HttpConnection) results.get("httpConnection");
            di = conn.openDataInputStream();
            body = new ByteArrayOutputStream();
            int read = -1;
            while ((read = di.read()) != -1) {
                body.write(read);
            }
            return Image.createImage(body.toByteArray(), 0, body.size());
        } catch (Exception e) {
        	e.printStackTrace();
            throw e;
        } finally {
        	try {
        		if (conn != null) conn.close();
        		if (di != null) di.close();
        		body.close();
        	} catch (Exception e) {
        	}
        }
    }
}
