package weather;

import java.util.Hashtable;

/**
 * The purpose of the <code>ClimateRecord</code> class is to represent the 
 * climate record. The <code>ClimateRecord</code> class follows the <code>
 * DataRecord</code> class paradigm. The values are stored in a 
 * private <code>Hashtable</code> and are retrieved through the <code>get
 * </code> methods.
 */
public final class ClimateRecord extends DataRecord
{
    // ====================================================================
    // private variables 
    // ====================================================================

	private Hashtable           values      = new Hashtable();
	/**
	 * These names are also the keys of the values table. The array is public and shared by all
	 * instances, so changing it affects every ClimateRecord.
	 */
	public static    String[]   fieldNames  = {
                                        "record_high_temperature",
		                                "record_low_temperature",
                                        "num_precip_days",
                                        "avg_precipitation",
                                        "mean_temperature",
                                        "month",
                                        "expiration"
                                        };
	// ====================================================================
	// public Methods 
	// ====================================================================

    /**
     * Returns the <code>Hashtable</code> of values hold by the object.
     * 
     * @return  The hashtable of values.  
     */
	public final Hashtable getValues()
	{
		// Returns the live table, so changes made by the caller are seen by the getters.
		return (values);
	}
	
	/**
	 * Returns the array of keys reference values in hold by the object.
	 * 
	 * @return  The array of keys.  
	 */
	public final String[] getKeys()
    {
        return (fieldNames);
    }
	
    /**
     * Returns the month the climate data was recorded.
     * 
     * @return  The month the climate data was recorded.  
     */
	public final String getMonth()
	{
		// Every getter returns "" instead of null for a missing field, so callers can display the
		// result directly.
		String month = (String) values.get("month");
		if (month == null)
		{
			month = "";
		}
		return (month);
	}
	
	// ====================================================================
    // The following are methods specific to the climate record
    // ====================================================================
	
	/**
     * Returns the average number of precipitation days recorded for this month.
     * 
     * @return  The average number of precipitation days.  
     */ 
	public final String getNumPrecipDays()
	{
		String val = (String) values.get("num_precip_days");
		if (val == null)
		{
			val = "";
		}
		return (val);
	}
	
	/**
     * Returns the average amount of precipitation measured at this location 
     * for this month. 
     * 
     * @return  The average amount of rainfall.  
     */     
	public final String getAvgPrecipitation()
	{
		String val = (String) values.get("avg_precipitation");
		if (val == null)
		{
			val = "";
		}
		return (val);
	}
	
	/**
     * Returns the highest recorded temperature for this month. 
     * 
     * @return  The highest recorded temperature.  
     */ 
	public final String getRecordHighTemperature()
	{
		String val = (String) values.get("record_high_temperature");
		if (val == null)
		{
			val = "";
		}
		return (val);
	}
	
	/**
     * Returns the lowest recorded temperature for this month. 
     * 
     * @return  The lowest recorded temperature.  
     */ 
	public final String getRecordLowTemperature()
	{
		String val = (String) values.get("record_low_temperature");
		if (val == null)
		{
			val = "";
		}
		return (val);
	}
	
	/**
     * Returns the average recorded temperature for this month. 
     * 
     * @return  The average temperature recorded.  
     */
	public final String getMeanTemperature()
	{
		String val = (String) values.get("mean_temperature");
		if (val == null)
		{
			val = "";
		}
		return (val);
	}
}
