package maj.grafik.imagetool.conf;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Diese Klasse ist der ressourcen loader für die Strings des TextLevel´s<br>
 * 
 */

public class ApplicationTexts
{
	public static final String TEXTS_PACKAGE = "/maj/grafik/imagetool/conf";

	public static final String TEXT_BUNDLE_NAME = TEXTS_PACKAGE + "/text";

	private ResourceBundle bundle_text = null;

	/**
	 * Dieses Feld h&auml;lt die Instanz der ApplicationTexts.java
	 * 
	 */
	private static ApplicationTexts instance = null;

	private ApplicationTexts() throws Exception
	{
		init();
	}

	/**
	 * Methode erzeugt einmalig ein Objekt dieses Typs und liefer immer diese
	 * Referenz auf diese Klasse zurueck.
	 * 	 */
	public static synchronized ApplicationTexts getInstance() throws Exception
	{
		if (instance == null) instance = new ApplicationTexts();
		return instance;
	}

	/**
	 * Liest die Lokalisierte Einstellung der &Uuml;bergebenen ID
	 */
	public String getLocaledValue(String key)
	{

		// Throws MissingResourceException for an unknown key.
		return bundle_text.getString(key);
	}

	/**
	 * Lädt die Lokalisierten werte der Klasse aus einem Speicher in ein assorizirendes<br>
	 * Array.
	 * 	 */
	protected void init() throws Exception
	{
		String lang = null;
		try
		{
			ApplicationConfig config = ApplicationConfig.getInstance();
			lang = config.getConfigValue("language");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Locale loc = null;
		// The platform default locale is used when no language is configured or when loading the
		// config above failed.
		if (lang == null)
		{
			loc = Locale.getDefault();
		}
		else
		{
			// The value is taken as a language code only, with no country.
			loc = new Locale(lang);
		}

		try
		{
			// ResourceBundle needs a dotted base name without a leading separator, so
			// "/maj/grafik/imagetool/conf/text" becomes "maj.grafik.imagetool.conf.text".
			bundle_text = ResourceBundle.getBundle(ApplicationTexts.TEXT_BUNDLE_NAME.replace('/', '.').substring(
					1,
					TEXT_BUNDLE_NAME.length()), loc);
		}
		catch (Throwable th)
		{
			throw new Exception("Cant Load Application Texts !\nBecause : [" + th + "]");
		}
	}

}
