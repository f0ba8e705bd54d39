package weather;

/**
 * The <code>HtmlDecoder</code> class is a utility class for translating
 * html encoded characters into text.
 */
public final class HtmlDecoder
{
    // ====================================================================
    // public methods 
    // ==================================================================== 
    
    /**
     * Translates a string from html format into text.
     *
     * @param  stuff    An string in html format.
     * @return          The translated text.
     */
	public static final String decodeEntities(String stuff)
	{
		if (stuff == null)
		{
		    return ("");
    	}
		String previous = null;
		// Decoding repeats until a pass changes nothing, so nested encodings such as "&amp;lt;"
		// end up as "<".
		do
        {
            previous = stuff;
            stuff = decodeEntityOnce(stuff);
        } 
		while (!stuff.equals(previous));
		return (stuff);
	}
	
    // ====================================================================
    // private methods 
    // ==================================================================== 
 	
	/**
	 * Translates a string from html format into text.
	 *
	 * @param   text     An string in html format.
	 * @return           The translated text.
	 */
	private static final String decodeEntityOnce(String text)
	{
		final String tokens[] = new String[]{ "&gt;", "&lt;", "&amp;", "&quot;"};
		final String replacements[] = new String[]{ ">", "<", "&", "\""};
		String result = text;
		for (int i = 0; i < tokens.length; i++)
		{
			result = WeatherUtil.replace(result, tokens[i], replacements[i]);
		}

		try 
		{
			//Unicode hex code
			int index0 = result.indexOf("&#x");
			// This finds the first ';' after "&#x". A bad parse is caught and the result from the
			// named-entity pass is returned.
			int end0 = result.indexOf(";", index0);
			if (index0 >= 0 && end0 >= 0) 
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(result.substring(0, index0));
				// For example, "&#x41;" becomes 'A'. Only one numeric entity is decoded per pass;
				// the loop in decodeEntities handles the rest.
				buffer.append((char) Integer.parseInt(result.substring(index0+3, end0), 16));
				buffer.append(result.substring(end0 + 1));
				return buffer.toString();
			}

			//Unicode decimal code
			int index1 = result.indexOf("&#");
			int end1 = result.indexOf(";", index1);
			if (index1 >= 0 && end1 >= 0) 
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append(result.substring(0, index1));
				buffer.append((char) Integer.parseInt(result.substring(index1+2, end1)));
				buffer.append(result.substring(end1 + 1));
				return buffer.toString();
			}
		}
		catch (Exception e) {}
		return result;	
    }
}
