package weather;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The <code>WeatherStore</code> class serves as a manager for the client's 
 * local database.
 */
public final class WeatherStore
{
	// ====================================================================
	// private members 
	// ====================================================================
	
	private static Location      homeCity            = null;
	/**
	 * Lazily loaded list of bookmarked cities, most recent first. Entry i is persisted in the
	 * record store named "City" + i. Null means the list has not been read yet.
	 */
	private static Location[]    cities              = null;
	private static String        timeZone            = null;
	private static Hashtable     weatherIndex        = null;
	/**
	 * Each xxxLoaded flag records that its value has been read from the store once. After that,
	 * getters return the cached field. If a store is missing, the initial value below is kept as
	 * the default.
	 */
	private static boolean       homeLoaded          = false;
	private static boolean       timeZoneLoaded  		 = false;
	private static boolean       metricLoaded      	 = false;
	private static boolean       alwaysAskLoaded    = false;
	private static boolean       alwaysAsk          = true;
	private static boolean       startupLoaded      = false;
	private static boolean       windMeasureLoaded  = false;
	private static boolean       indexLoaded  	 = false;
	private static boolean       metric             = true;
	private static int	     	 startup            = 1;
	private static int	     	 windMeasure        = 0;
	
	// ====================================================================
	// private methods 
	// ====================================================================
	
	/**
	 * Determines if a <code>RecordStore</code> with a given name exists.
	 *
	 * @param     name       The name of the record store.
	 */
	private static boolean recordStoreExists(String name)
	{
		try
		{
			// listRecordStores returns null when the MIDlet owns no stores. The loop then throws
			// NullPointerException, which is caught below and reported as "does not exist".
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; i < stores.length; i++)
			{
				if (name.equals(stores[i]))
					return true;
			}
			return false;
		}
		catch(NullPointerException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns the first record in a <code>RecordStore</code>.
	 *
	 * @param     name       The name of the record store.
	 */
	private static byte[] readFirstRecord(String name)
	{
		// Every writer here deletes the store before adding, so the single record it holds always
		// gets id 1.
		return readRecord(name, 1);
	}
	
	/**
	 * Reads a record from record store. 
	 * 
	 * @param     name   The name of the record store with the record.
	 * @param     id     The id of the record to read.
	 */
    public static byte[] readRecord(String name, int id)
    {
        RecordStore store = null;
        byte[] bytes = null;
        
        try 
        {
            // Opening with false never creates a store. If the store is missing, store stays null
            // and getRecord below throws, so a missing store or record yields null.
            store = RecordStore.openRecordStore(name, false);
        } 
        catch(Exception e) 
        {
        }
        
        try 
        {
        	bytes = store.getRecord(id); 
        }
        catch(NullPointerException e) 
        {
        }
        catch(Exception e)
        {
        }
        finally
        {
        	try 
            {
        		// store is null when the open above failed.
        		if (store != null)
        			store.closeRecordStore(); 
            } 
            catch(Exception e) 
            {
            }
        }
        return (bytes);
    }

    /**
     * Writes a single record to a record store. 
     * 
     * @param     name       The name of the record store to write.
     * @param     data       The record to write.
     * @param     overwrite  Indicates if an existing store should be deleted.
     * @return                The id of the new record.
     */
    private static int writeRecord(String name, byte[] data, boolean overwrite)
    {
    	Vector records = new Vector();
    	records.addElement(data);
        return writeRecords(name,records,overwrite); 
    }

    /**
     * Writes a list of records to a record store. 
     * 
     * @param     name       The name of the record store to write.
     * @param     records    A list of records to write.
     * @param     overwrite  Indicates if an existing store should be deleted.
     * @return               The id of the last new record.
     */
    public static int writeRecords(String name, Vector records, boolean overwrite)
    {
        int id = 0;
        
        // Deleting first makes the next addRecord start again at id 1, which readFirstRecord
        // relies on.
        if (overwrite)
        {
            try 
            {
                RecordStore.deleteRecordStore(name);
            } 
            catch(RecordStoreException e) {}
        }
        
        RecordStore store = null;
        try
        {
        	for (int i=0; i < records.size(); i++)
        	{
        		byte[] data = (byte[])records.elementAt(i);
        		// Passing true creates the store if it does not exist. It is opened once.
        		if (store == null) store = RecordStore.openRecordStore(name, true);
        		id = store.addRecord(data,0,data.length);
        	}
        } 
        catch(Exception e) 
        {
        }
        finally
        {
            try 
            {
                if (store != null)
                	store.closeRecordStore();
            }	
            catch(Exception e) {}
        }
        // Returns 0 when records is empty or the first add failed.
        return id;
    }
    
    /**
     * Deletes a range of records from a <code>RecordStore</code>.
     * 
     * @param      name     The name of the record store.
     * @param      id		The starting id to delete.
     * @param      count	The number of records to delete.
     */
    public static void deleteRecords(String name, int id, int count)
    {
    	RecordStore store = null;
        try 
        {
            store = RecordStore.openRecordStore(name, false);
        } 
        catch (Exception e) 
        { 
        	e.printStackTrace();
        }
        try 
        {
        	// Deletes ids id through id + count - 1; for example, id 3 and count 2 delete records
        	// 3 and 4. The loop stops at the first id that cannot be deleted.
        	for (int i=id; i < id + count; i++)
        	{
        		store.deleteRecord(i);
        	}
        } 
        catch (Exception e) 
        {  
        	e.printStackTrace();
        }
        finally
        {
            try 
            {
	     		store.closeRecordStore();
            } 
            catch(Exception e) { }
        }
    }

    /**
     * Deletes a specific <code>RecordStore</code> from the database.
     * 
     * @param     name      The name of the record store to delete.
     */
    public static void deleteRecordStore(String name)
    {
        try 
        {
            RecordStore.deleteRecordStore(name);
        } 
        catch(Exception e) 
        {
        }
    }
    
	/**
	 * Saves the weather index to the index record store.
	 * 
	 * @param h	the hashtable with the information to save.
	 */
    public static void saveIndex(Hashtable h)
    {
       	// Index record layout is one UTF string triple per entry: key, then "offset", then "end".
       	// Each entry table must hold String values under those two keys.
       	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
    	DataOutputStream output = new DataOutputStream(recordStream);
    	try 
    	{
    		Enumeration e = h.keys();
    		String key = null;
    		while (e.hasMoreElements())
    		{
    			key = (String) e.nextElement();
                output.writeUTF(key);
                Hashtable d = (Hashtable) h.get(key);
                output.writeUTF((String) d.get("offset"));
                output.writeUTF((String) d.get("end"));
    		}        
        } 
    	catch (Exception e) 
    	{
    		e.printStackTrace(); //log the exception
    	}
        finally 
        {
            try 
            {
            	output.close();
            } 
            catch(Exception e) {}
        }
        // The whole index is replaced as one record.
        writeRecord("WeatherIndex", recordStream.toByteArray(), true);
        weatherIndex = h;
        indexLoaded = true;
    }
    
	/**
	 * Loads the weather index from the index record store.
	 */
    public static Hashtable loadIndex()
    {
    	//lazy loading
		if(indexLoaded)
			return weatherIndex;

		// On any read failure the partial or empty table is still marked loaded below, so it is
		// not read again.
		weatherIndex = new Hashtable();
		try 
		{
			byte[] data = readFirstRecord("WeatherIndex");
	    	String key = null;
	    	String offset = null;
	    	String end = null;
	    	int flag = 0;
	        DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
	        // The byte count only bounds the loop from above. Reading really ends when the stream
	        // runs out and readUTF throws EOFException, caught below.
	        for (int i=0;i<data.length;i++)
	        {
		        switch (flag)
		        {
		            case 0:
		            	key = input.readUTF();
		                flag=1;
		            	break;
		            case 1:
		            	offset = input.readUTF();
		                flag=2;
		            	break;
		            case 2:
		            	end = input.readUTF();
		                flag=3;
		            	break;
		        }
		        // An entry is stored only after all three strings of a triple have been read. The
		        // flag then restarts at 0 for the next key.
		        if (flag==3)
		        {
		        	if (key != null)
		        	{
			            Hashtable d = new Hashtable();
			            d.put("offset", offset);
			            d.put("end", end);
			            weatherIndex.put(key, d);
			            flag = 0;
		        	}
		        }
	        }
        } 
		catch (EOFException e) {} //thrown when there are no more records to read
		catch (NullPointerException e) {}//thrown when no index exists
		catch (Exception e) 
		{
			e.printStackTrace(); //log the exception
		}
		indexLoaded = true;
		return weatherIndex;
    }

	/**
	 * Saves the unit preference to the client's local database.
	 * @param m	the unit preference.
	 */  
    public static void setMetric(boolean m) 
    {
		metric = m;
		// Persisted as the string "1" or "0".
		String unit_preference = (metric) ? "1" : "0";
    	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        try 
        {
            DataOutputStream output = new DataOutputStream(recordStream);
            output.writeUTF(unit_preference);
            output.close();
        } 
        catch(Exception e) {}
        writeRecord("Metric", recordStream.toByteArray(), true);
    }
    
	/**
	 * Loads the unit preference from the client's local database.
	 * @return the unit preference.
	 */  
    public static boolean getMetric() 
    {
		if(metricLoaded)
			return metric;

    	try 
        {
        	byte[] data = readFirstRecord("Metric");
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // Any stored string other than "1" reads as false. A missing record keeps the default
            // of true.
            metric = ( input.readUTF().equals("1") ) ? true : false; 
            input.close();
        } 
        catch(Exception e) {}
		metricLoaded = true;
        return metric;
    }

	/**
	 * Saves ask on startup preference to the client's local database.
	 * @param always_ask	true asks for city on startup.
	 */  
    public static void setAlwaysAsk(boolean always_ask) 
    {
		alwaysAsk = always_ask;
		String alwaysAskUserPreference = (alwaysAsk) ? "1" : "0";
    	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
    	
        try
        {
            DataOutputStream output = new DataOutputStream(recordStream);
            output.writeUTF(alwaysAskUserPreference);
            output.close();
        } 
        catch(Exception e) {}
        writeRecord("AlwaysAsk", recordStream.toByteArray(), true);
    }

	/**
	 * Loads ask on startup from the client's local database.
	 * @return	true asks for city on startup.
	 */  
    public static boolean getAlwaysAsk() 
    {
		if(alwaysAskLoaded)
			return alwaysAsk;
        try 
        {
        	byte[] data = readFirstRecord("AlwaysAsk");
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // Same encoding as the unit preference: only "1" means true.
            alwaysAsk = ( input.readUTF().equals("1") ) ? true : false; 
            input.close();
        } 
        catch(Exception e) {}
		alwaysAskLoaded = true;
        return alwaysAsk;
    }

	/**
	 * Saves startup preference to the client's local database.
	 * @param i	holds the city to display by default and is based on a city's index.
	 */  
    public static void setStartup(int i) 
    {
		startup = i;
    	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        try 
        {
            DataOutputStream output = new DataOutputStream(recordStream);
            output.writeUTF("" + i);
            output.close();
        } 
        catch(Exception e) {}
        writeRecord("Startup", recordStream.toByteArray(), true);
    }

	/**
	 * Loads startup preference from the client's local database.
	 * @return	the city to display by default. 
	 */  
    public static int getStartup() 
    {
		if(startupLoaded)
			return startup;

        try 
        {
        	byte[] data = readFirstRecord("Startup");
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // A missing record or unparsable text keeps the default of 1.
            startup = Integer.parseInt(input.readUTF()); 
            input.close();
        } 
        catch(Exception e) {}
		startupLoaded = true;
        return startup;
    }

	/**
	 * Saves timeZone preference to the client's local database.
	 * @param tz	holds the current timeZone.
	 */  
    public static void setTimeZone(String tz) 
    {
		timeZone = tz;
    	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        try 
        {
            DataOutputStream output = new DataOutputStream(recordStream);
            output.writeUTF(tz);
            output.close();
        } 
        catch(Exception e) {}
        writeRecord("TimeZone", recordStream.toByteArray(), true);
    }

	/**
	 * Loads timeZone preference from the client's local database.
	 * @return	the stored timeZone. 
	 */  
    public static String getTimeZone() 
    {
		if(timeZoneLoaded)
			return timeZone;

        try 
        {
        	byte[] data = readFirstRecord("TimeZone");
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            timeZone = input.readUTF(); 
            input.close();
        } 
        catch(Exception e) {}
		timeZoneLoaded = true;
        return timeZone;
    }

	/**
	 * Saves wind measurement preference to the client's local database.
	 * @param i holds the current wind measurement unit.
	 */  
    public static void setWindMeasure(int i) 
    {
		windMeasure = i;
    	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        try 
        {
            DataOutputStream output = new DataOutputStream(recordStream);
            output.writeUTF("" + i);
            output.close();
        } 
        catch(Exception e) {}
        writeRecord("WindMeasure", recordStream.toByteArray(), true);
    }

	/**
	 * Loads wind measurement preference from the client's local database.
	 * @return	the wind measurement. 
	 */  
    public static int getWindMeasure() 
    {
		if(windMeasureLoaded)
			return windMeasure;

        try 
        {
        	byte[] data = readFirstRecord("WindMeasure");
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            // A missing record or unparsable text keeps the default of 0.
            windMeasure = Integer.parseInt(input.readUTF()); 
            input.close();
        } 
        catch(Exception e) {}
        windMeasureLoaded = true;
        return windMeasure;
    }

	/**
	 * Gets the default home city.
	 * @return the home city.
	 */
    public static Location getHomeCity()
    {
    	if(homeLoaded)
			return homeCity;
    	// Stays null when the "Home" record is missing.
    	Location home = null;
	try
	{
		byte[] d = readFirstRecord("Home");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
		home = new Location();
		// Fields are read in the same order saveHomeCity writes them: id, name, region.
		home.setId(in.readUTF());
		home.setName(in.readUTF());
		home.setRegion(in.readUTF());
		in.close();
	} 
	catch (Exception e) {}
        homeCity = home;
    	   return homeCity;
    }
    
	/**
	 * Saves the default home city.
	 * @param city
	 */
    private static void saveHomeCity(Location city)
    {
    	ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(recordStream);

        //form a byte stream of the local record store
        try
        {
			// The order must match the reads in getHomeCity.
			output.writeUTF(city.getId());
	        output.writeUTF(city.getName());
	        output.writeUTF(city.getRegion());
	        output.close();
        } 
        catch(Exception e) {}
        byte[] data = recordStream.toByteArray();
        homeCity = city;
    	writeRecord("Home",data,true);
		homeLoaded = true;
    }

	/**
	 * The list of Bookmarked cities for the user.
	 * @return the array of cities.
	 */
	public static Location[] getCities()
	{
		//lazy load
		if (cities != null)
			return cities;
			
		int i;
		int size = 0;
		//see if there are any locations
		for (i = 0; i < 6; i++)
		{
			// Counts the stores City0 to City5. The loop below reads City0 up to size - 1, so the
			// stores are expected to be contiguous from City0.
			if (recordStoreExists("City" + i))
			{
				size++;
			}
		}
	
		cities = new Location[size];

		for (i = 0; i < size; i++)
		{
			Location l = new Location();
			// loadFrom receives null when a store has no record.
			l.loadFrom(readFirstRecord("City" + i));
			cities[i] = l;
		}
		return cities;
	}

	/**
	   * Is this saved city a part of our list?
	   * @param id the city name to look for
	 */  
	public static Location findCity(String id) 
	{
		Location[] cities = getCities();
		for (int i = 0; i < cities.length; i++) 
		{
			Location l = cities[i];
			// Matches on getCityName, not getId.
			if (id.equals(l.getCityName())) 
			{
				return l;
			}
		}
		return null;
	}

	/**
	   * Remove this saved city.
	   * @param city
	 */  
	public static void removeCity(Location city) 
	{
		Hashtable h = null;
		Location[] newCities = null;
		Location[] locations = getCities();
		int count = 0;
		//if there aren't any cities just return
		if (locations.length == 0)
		{
			//We can't delete a city which has never been saved.
			return;
		} 
		else 
		{
		    // Sized one smaller, so city must be present in the list. Otherwise every entry is
		    // copied and the last copy overruns the array.
		    newCities = new Location[locations.length-1];
		}
			
		for (int i = 0; i < locations.length; i++) 
		{
			Location l = locations[i];
					
			if (!city.getId().equals(l.getId())) 
			{
		    	newCities[count] = l;
		    	count++;
			} 
			else
		    {
		    	// found, delete
		    	deleteRecordStore("City" + i);
		    }
		}
		cities = newCities;
		// All six stores are cleared and the survivors rewritten from City0, so indices stay
		// contiguous after the removal.
		for (int i=0; i<6; i++)
		{
			deleteRecordStore("City" + i);
		}
		// The first remaining city becomes home, or null when the list is now empty.
		saveHomeCity((cities.length>0)?cities[0]:null);	
		for (int i=0; i<cities.length; i++)
		{
			Location c = cities[i];
			writeRecord("City" + i, c.toBytes(), true);
		}
	}

	/**
	   * Add this saved city to top of our list.
	   * There's a max of 6 cities, so if we exceed 6 delete the last city.
	   * @param city
	 */  
	public static void addCity(Location city) 
	{
		try
		{
			Location[] newCities = null;
			Location[] locations = getCities();
			Location[] temp = getCities();
			int count = 0;
			//if this is already the default don't bother.
			if (locations != null && locations.length > 0)
			{
				// A city already at the top needs no reordering or writes.
				if (city.getId().equals(locations[0].getId()))
				{
					//no need to update if it's already the default.
					return;
				}
			}
				
			// An existing bookmark is taken out of its old position, so it appears only once after
			// being moved to the top.
			for (int i = 0; i < locations.length; i++) 
			{
				String l = city.getId();	
				if (l.equals(locations[i].getId())) 
				{
			    //this is already a bookmark redo locations
			    newCities = new Location[locations.length-1];
			    for (int j = 0; j < locations.length; j++) 
			    {
					if (!l.equals(locations[j].getId())) 
					{
						newCities[count] = locations[j];
						count++;
					}
			    }
			    temp = newCities;
			    i = locations.length;
				}
			}

			// Caps the list at six. For example, 3 existing cities give a length of 4, and 6
			// existing give 6, so the oldest one falls off the array.
			int len = (temp.length < 6)?(temp.length+1):6;
			newCities = new Location[len];
			count = 1;
			//add the city passed in
			newCities[0] = city;
			writeRecord("City0", city.toBytes(), true);
			for (int i = 0; i < temp.length; i++) 
			{
				Location l = temp[i];
				if (count < newCities.length)
					newCities[count] = l;
				// Each older city shifts down one store: the one at position i is written to
				// City(i + 1).
				writeRecord("City" + count, l.toBytes(), true);
				count++;
						
			}

			// With six cities before, the oldest was written to City6, which is never read.
			if (temp.length >= 6)
			{
				Location deletedCity = temp[temp.length-1];
				WeatherUtil.clearCache(deletedCity.getId());
				deleteRecordStore("City"+(count-1));
			}
			cities = newCities;
			// Home always follows the top of the list.
			saveHomeCity(cities[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
