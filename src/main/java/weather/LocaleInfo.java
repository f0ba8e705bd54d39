package weather;

import java.util.Hashtable;

/**
 * The <code>LocaleInfo</code> class is a utility class to get the current
 * locale.
 */
public final class LocaleInfo
{
	private Hashtable languageNames;
	private ServerConfig strings;
	/**
	 * Field initializers run in textual order before the constructor, so locale must be set before
	 * parseLocale runs on the next line. A device without the property counts as "en-US".
	 */
	private String    locale = (System.getProperty("microedition.locale") != null) ? System.getProperty("microedition.locale") : "en-US";
     
	Hashtable localeParts = parseLocale(locale);
	/**
	 * Always set, because parseLocale always stores a "language" entry.
	 */
	private String    language = (String) localeParts.get("language");
 
	// ====================================================================
	// constructors 
	// ====================================================================
	
	/**
	 * Creates a new instance of <code>LocaleInfo</code>.
	 */
	public LocaleInfo()
	{
		// Keys are lowercase language codes, a few with a region suffix such as "en-us". language
		// never contains a dash, so lookups only ever match the plain two-letter keys.
		languageNames = new Hashtable();
		languageNames.put("aa", "afar");	
		languageNames.put("ab", "abkhazian");	
		languageNames.put("af", "afrikaans");	
		languageNames.put("am", "amharic");	
		languageNames.put("ar", "arab");	
		languageNames.put("as", "assamese");	
		languageNames.put("ay", "aymara");	
		languageNames.put("az", "azerbaijani");	
		languageNames.put("ba", "bashkir");	
		languageNames.put("be", "byelorussian");	
		languageNames.put("bg", "bulgarian");	
		languageNames.put("bh", "bihari");	
		languageNames.put("bi", "bislama");	
		languageNames.put("bn", "bengali_Bangla");	
		languageNames.put("bo", "tibetan");	
		languageNames.put("br", "breton");	
		languageNames.put("ca", "catalan");	
		languageNames.put("co", "corsican");	
		languageNames.put("cs", "czech");	
		languageNames.put("cy", "welsh");	
		languageNames.put("da", "danish");	
		languageNames.put("de", "german");	
		languageNames.put("dz", "bhutani");	
		languageNames.put("el", "greek");	
		languageNames.put("en", "english");	
		languageNames.put("en-us", "american_english");
		languageNames.put("eo", "esperanto");	
		languageNames.put("es", "spanish");	
		languageNames.put("et", "estonian");	
		languageNames.put("eu", "basque");	
		languageNames.put("fa", "persian");	
		languageNames.put("fi", "finnish");	
		languageNames.put("fj", "fiji");	
		languageNames.put("fo", "faroese");	
		languageNames.put("fr", "french");	
		languageNames.put("fr-ca", "canadian_french");
		languageNames.put("fy", "frisian");	
		languageNames.put("ga", "irish");	
		languageNames.put("gd", "scots_gaelic");	
		languageNames.put("gl", "galician");	
		languageNames.put("gn", "guarani");	
		languageNames.put("gu", "gujarati");	
		languageNames.put("ha", "hausa");	
		languageNames.put("he", "hebrew");	
		languageNames.put("hi", "hindi");	
		languageNames.put("hr", "croatian");	
		languageNames.put("hu", "hungarian");	
		languageNames.put("hy", "armenian");	
		languageNames.put("ia", "interlingua");	
		languageNames.put("id", "indonesian");	
		languageNames.put("ie", "interlingue");	
		languageNames.put("ik", "inupiak");	
		languageNames.put("is", "icelandic");	
		languageNames.put("it", "italian");	
		languageNames.put("iu", "inuktitut");	
		languageNames.put("ja", "japanese");	
		languageNames.put("ji", "yiddish");	
		languageNames.put("jw", "javanese");	
		languageNames.put("ka", "georgian");	
		languageNames.put("kk", "kazakh");	
		languageNames.put("kl", "greenlandic");	
		languageNames.put("km", "cambodian");	
		languageNames.put("kn", "kannada");	
		languageNames.put("ko", "korean");	
		languageNames.put("ks", "kashmiri");	
		languageNames.put("ku", "kurdish");	
		languageNames.put("ky", "kirghiz");	
		languageNames.put("la", "latin");	
		languageNames.put("ln", "lingala");	
		languageNames.put("lo", "laothian");	
		languageNames.put("lt", "lithuanian");	
		languageNames.put("lv", "latvian");	
		languageNames.put("mg", "malagasy");	
		languageNames.put("mi", "maori");	
		languageNames.put("mk", "macedonian");	
		languageNames.put("ml", "malayalam");	
		languageNames.put("mn", "mongolian");	
		languageNames.put("mo", "moldavian");	
		languageNames.put("mr", "marathi");	
		languageNames.put("ms", "malay");	
		languageNames.put("mt", "maltese");	
		languageNames.put("my", "burmese");	
		languageNames.put("es-mx", "mexican_spanish");
		languageNames.put("na", "nauru");	
		languageNames.put("ne", "nepali");	
		languageNames.put("nl", "dutch");	
		languageNames.put("no", "norwegian");	
		languageNames.put("oc", "occitan");	
		languageNames.put("om", "afan_oromo");	
		languageNames.put("or", "oriya");	
		languageNames.put("pa", "punjabi");	
		languageNames.put("pl", "polish");	
		languageNames.put("ps", "pashto_pushto");	
		languageNames.put("pt", "portuguese");	
		languageNames.put("pt-br", "brazilian_portuguese");	
		languageNames.put("qu", "quechua");	
		languageNames.put("rm", "rhaeto_romance");	
		languageNames.put("rn", "kirundi");	
		languageNames.put("ro", "romanian");	
		languageNames.put("ru", "russian");	
		languageNames.put("rw", "kinyarwanda");	
		languageNames.put("sa", "sanskrit");	
		languageNames.put("sd", "sindhi");	
		languageNames.put("sg", "sangho");	
		languageNames.put("sh", "serbo_croatian");	
		languageNames.put("si", "sinhalese");	
		languageNames.put("sk", "slovakian");	
		languageNames.put("sl", "slovene");	
		languageNames.put("sm", "samoan");	
		languageNames.put("sn", "shona");	
		languageNames.put("so", "somali");	
		languageNames.put("sq", "albanian");	
		languageNames.put("sr", "serbian");
		languageNames.put("ss", "siswati");	
		languageNames.put("st", "sesotho");	
		languageNames.put("su", "sundanese");	
		languageNames.put("sv", "swedish");	
		languageNames.put("sw", "swahili");	
		languageNames.put("ta", "tamil");	
		languageNames.put("te", "telugu");	
		languageNames.put("tg", "tajik");	
		languageNames.put("th", "thai");	
		languageNames.put("ti", "tigrinya");	
		languageNames.put("tk", "turkmen");	
		languageNames.put("tl", "tagalog");	
		languageNames.put("tn", "setswana");	
		languageNames.put("to", "tonga");	
		languageNames.put("tr", "turkish");	
		languageNames.put("ts", "tsonga");	
		languageNames.put("tt", "tatar");	
		languageNames.put("tw", "twi");	
		languageNames.put("ug", "uighur");	
		languageNames.put("uk", "ukraine");	
		languageNames.put("ur", "urdu");	
		languageNames.put("uz", "uzbek");	
		languageNames.put("vi", "vietnamese");	
		languageNames.put("vo", "volapuk");	
		languageNames.put("wo", "wolof");	
		languageNames.put("xh", "xhosa");	
		languageNames.put("yi", "yiddish");	
		languageNames.put("yo", "yoruba");	
		languageNames.put("za", "xhuang");	
		languageNames.put("zh", "chinese");	
		languageNames.put("zh-tw", "traditional_chinese");	
		languageNames.put("zu", "zulu");	

		// Translated strings are looked up in a table selected by the language code.
		strings = new ServerConfig("language", language);
	}

	// ====================================================================
	// private methods 
	// ====================================================================
	
	/**
	 * Parse the language and country into a hashtable.
	 * @return returns a hashtable of the language and country
	 */    
	private static Hashtable parseLocale(String locale) 
	{
		Hashtable h = new Hashtable();
    
		// "fr-CA" gives language "fr" and country "CA". A locale with no dash, such as "de", is
		// the language alone, with country "US".
		int lastDash = locale.indexOf('-');
		if (lastDash == -1)
		{
			h.put("language", locale);
		}
		else
		{
		    h.put("language", locale.substring(0, lastDash));
		    lastDash = locale.indexOf('-');
		}
		if (lastDash == -1)
		{
		    h.put("country", "US");
		}
		else
		{
		    // Everything after the first dash becomes the country; for example, "zh-Hant-TW" gives
		    // "Hant-TW".
		    h.put("country", locale.substring(lastDash + 1, locale.length()));
		}
		return h;
	}    

	// ====================================================================
	// public methods 
	// ====================================================================
		
	/**
	 * Gets the translated string associated with a key from the configuration 
	 * file.
	 * 
	 * @param key  The key whose string is requested.
	 * @return     The string associated with the key.
	 */
	public final String getString(String key) 
	{
		return strings.lookup(key);
	}
	
	/**
	 * Looks up the month abbreviation for a Calendar month id.
	 * 
	 * @param id  The id to look up.
	 * @return    The string at the specified id. 
	 */
	public final String getMonthAbbrev(int id)
    {
		return ServerConfig.monthAbbrev(id);
	}
	
	/**
	 * Looks up the month name for a Calendar month id.
	 * 
	 * @param id  The id to look up.
	 * @return    The string at the specified id. 
	 */
	public final String getMonthName(int id)
	{
	    return ServerConfig.monthName(id);
	}
	
	/**
	 * Looks up the day name for a Calendar day-of-week id.
	 * 
	 * @param id  The id to look up.
	 * @return    The string at the specified id. 
	 */
	public final String getDayName(int id)
    {
        return ServerConfig.dayName(id);
	}
	
	/**
	 * Gets the name of current language.
	 * @return the name of current language 
	 */
	public final String getLanguageName()
	{
		// Any unknown code falls back to "English", which becomes "english" after toLowerCase
		// below.
		String temp = new String();
		if (languageNames.containsKey(language))
		{
		    temp = (String) languageNames.get(language);
		}
		else
		{
			temp = "English";
		}
		return temp.toLowerCase();
	}
	
	/**
	 * Gets the current language code as set in the device locale.
	 * @return the language code as set in the device locale
	 */
	public final String getLanguageCode()
	{
		return language.toLowerCase();
	}

}
