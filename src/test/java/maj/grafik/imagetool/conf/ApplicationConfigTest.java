/*
 * Checks that init fills the preferences node with the missing default keys while keeping the
 * values already stored there, and loads the stored values into memory. A second init after the
 * stored width changes must pick up the new value.
 */
package maj.grafik.imagetool.conf;

import static org.junit.Assert.assertEquals;

import java.util.prefs.Preferences;

import org.junit.Test;

public class ApplicationConfigTest {

	@Test
	public void initMergesDefaultsIntoOtherCountAndLoadsMatchingCount() throws Exception {
		ApplicationConfig config = ApplicationConfig.getInstance();
		Preferences store = Preferences.userRoot().node(ApplicationConfig.CONFIG_PACKAGE);
		// Starts from a store holding one key, so init has defaults to merge.
		store.clear();
		store.put("scaled_with", "555");
		config.init();
		// the store gains the missing defaults and keeps its own value, which is also loaded
		assertEquals(8, store.keys().length);
		assertEquals("555", store.get("scaled_with", null));
		assertEquals("555", config.getConfigValue("scaled_with"));
		assertEquals("ImageTool", store.get("app_title", null));

		store.put("scaled_with", "556");
		config.init();
		assertEquals("556", config.getConfigValue("scaled_with"));
	}
}
