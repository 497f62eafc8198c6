package maj.grafik.imagetool.conf;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Diese Klasse l&auml;dt alle Informationen &uuml;ber die Applikation<br>
 * <br>
 * f&uuml;r weitere details siehe das <code>Properties Objekt</code><br>
 * <table border="1" style="margin-left:33px;" cellspacing="0">
 * 	<tr>
 * 		<th align="center">Konfigruations-Datei</th>
 * 	</tr> 
 * 	<tr>
 * 		<td style="color:blue;">/maj/grafik/imagetool/conf/config.properties</td>
 * 	</tr>
 * </table>
 */
public class ApplicationConfig
{
	/**
	 * Der Package Name
	 */
	public static final String CONFIG_PACKAGE = "/maj/grafik/imagetool/conf";

	/**
	 * Der BundleName in Package<code>.config</code>
	 */
	public static final String CONFIG_BUNDLE_NAME = CONFIG_PACKAGE + "/config.properties";

	/**
	 * Hier wird der Wert gespeichtert mit dem mann alle Properties aus der
	 * Konfigruations-Datei <code>CONFIG_BUNDLE_NAME</code> lesen kann!
	 * 	 
	 */
	private Properties config = null;

	/**
	 * Speichert einen Kompletten Konfigurations-DS im internen KonfigStore
	 * 
	 * @see Preferences
	 */
	private Preferences store = null;

	/**
	 * Dieses Feld h&auml;lt die Instanz der ApplicationConfig.java
	 * 
	 */
	private static ApplicationConfig instance = null;

	private ApplicationConfig() throws Exception
	{
		init();
	}

	/**
	 * Hier wird die Fabrik-Methode definiert<br>
	 * Mehere Anwenfungfälle:<br>
	 * - Diese Methode erzergt nur eine Instanz der Klasse ApplicationConfig.this<br>
	 * <br>
	 * - Diese Methode greift auf eine Singelton Klasse<br>
	 * <br>
	 * - Diese Methode lässt den Konfigurations-DS durch PersitanzManageran anlegen / pflegen<br>
	 * <br>
	 * @return Die Immer gleiche Referenz auf diese Klasse
	 * 
	 * @throws Exception
	 * 
	 * 
	 * @see Preferences
	 * @see ApplicationConfig.this
	 * 
	 */
	public static synchronized ApplicationConfig getInstance() throws Exception
	{
		// If the constructor throws, instance stays null and the next call tries again.
		// Synchronized so that only one instance is ever built.
		if (instance == null) instance = new ApplicationConfig();
		return instance;
	}

	/**
	 * Liest die Konfiguration für den übergebenen Wert aus dem internen Store
	 * 	 * 
	 * @see #config
	 */
	public String getConfigValue(final String key)
	{
		// Returns null for an unknown key.
		return config.getProperty(key);
	}

	/**
	 * Ersetzt einen Konfigurations änderungen an dem <code>Properties</code>-Objekt durch einen neuen wert
	 * 	 * 
	 * @see #config
	 */
	public void setConfigValue(final String key, final String value)
	{
		config.setProperty(key, value);
	}

	/**
	 * Spiecherte die Konfiguration wieder zur&uuml;ck in den Konfigurationsspeicher
	 * 	 * 
	 * @see {@link #persistConfigToStore(boolean)}
	 */
	public boolean saveConfigBundle()
	{
		return persistConfigToStore(false);
	}

	/**
	 * Lädt die Konfigurationsdaten aus einem Speicher für die Klasse in ein<br>
	 * <code>Preferences</code>-Objekt. In das Objekt wird entweder der Inhalt
	 * der <blockquote key="2">[<i>name</i>].properties</blockquote>
	 * gespeichert, in einem assozirenten Array gespeichert.
	 * 	 * 
	 * @throws Exception
	 * 
	 * @see #loadDefaultConfig()
	 */
	protected void init() throws Exception
	{
		// Wenn Nötig, lade Default-Keys
		loadDefaultConfig();

		// Initializiere den Store für diesen Namespace
		store = Preferences.userRoot().node(CONFIG_PACKAGE);

		// Sehe wie viele Keys vorhanden sind
		if (store.keys().length == 0)
		{
			// Keine Keys, sollte beim Ersten Ausführen passieren
			persistConfigToStore(false);
		}
		else if (store.keys().length != config.size())
		{
			// Sollte nur passieren wenn die Konfig-datei andere Daten enthält als der Store.
			// Missing defaults are merged in, then the stored values are loaded.
			persistConfigToStore(true);
			loadConfigFromStore();
		}
		else
		{
			// In den Store sind Values vorhanden
			loadConfigFromStore();
		}
	}

	/**
	 * Liest alle Properties aus dem Config-Store und l&auml;dt diese in
	 * Die Prpoerties-Datei
	 *
	 * @throws Exception
	 * 
	 * @see #loadDefaultConfig()
	 *////
	protected void loadConfigFromStore() throws Exception
	{
		// Replaces the defaults completely, so only keys present in the store survive. init
		// reaches this when the store has as many keys as the defaults, a check that compares
		// counts, not names, or after merging missing defaults into the store.
		config = new Properties();

		String[] keys = store.keys();
		for (String key : keys)
		{
			config.setProperty(key, store.get(key, null));
		}

	}

	/**
	 * Lädt die Konfigurationen der Klasse aus dem assozirenten Array
	 * der Superklasse <code>Hashtable</code> in den Speicher.
	 * 	 * 
	 * @param merge zeigt ob nur fehlende Eintr&auml;ge geschrieben werden sollen
	 * 
	 * @see #init()
	 * @see {@link Properties.entrySet()}
	 */
	protected boolean persistConfigToStore(final boolean merge)
	{

		final Preferences prefs = Preferences.userRoot().node(CONFIG_PACKAGE);

		final Set<Map.Entry<Object, Object>> es = config.entrySet();

		for (Map.Entry<Object, Object> entry : es)
		{
			// With merge, only keys absent from the store are written, so stored values win.
			// Without merge, every in-memory value overwrites the stored one. Keys in the store
			// that config lacks are never removed either way.
			if (merge)
			{
				// Properties entries are typed as Object, so keys and values are turned into
				// strings with + "".
				final String exist = prefs.get(entry.getKey() + "", null);
				if (exist == null) prefs.put(entry.getKey() + "", entry.getValue() + "");
			}
			else
			{
				prefs.put(entry.getKey() + "", entry.getValue() + "");
			}
		}

		try
		{
			// put only changes the node in memory; flush writes it to the backing store. If flush
			// fails, false is returned and the changes may not be saved.
			prefs.flush();
		}
		catch (BackingStoreException ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Die <code>Preferences</code> sind mit Daten ausgestattet worden,
	 * l&auml;dt diese Methode die Standardkeys aus den Konfigurationdateien.
	 * 	 * 
	 * @throws Exception wenn das Konfigurationsfile nicht vorhanden ist
	 * 
	 * @see {@link Properties}
	 * @see #CONFIG_BUNDLE_NAME;
	 */
	protected void loadDefaultConfig() throws Exception
	{

		// Existing entries are kept, so load puts the file's keys on top of whatever config
		// already holds.
		if (config == null) config = new Properties();
		// The leading slash makes the path absolute on the classpath, independent of this class's
		// package.
		URL url = getClass().getResource(CONFIG_BUNDLE_NAME);
		if (url == null) throw new Exception("Cant Load Application Configs !\nURL is :[" + CONFIG_BUNDLE_NAME + "]");
		InputStream is = null;
		try
		{
			is = url.openStream();
			if (is == null) throw new Exception("Cant Load Application Configs !\n" + CONFIG_BUNDLE_NAME);

			config.load(is);
		}
		finally
		{
			if (is != null) is.close();
		}
	}

}
