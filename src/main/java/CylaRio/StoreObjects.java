/*
 * Process-wide store of named objects that needs no Context; NHGObjects adds the values that are
 * kept in the preferences file.
 */
package CylaRio;

import java.util.HashMap;
import java.util.Map;

public class StoreObjects
{
	private static final Map<String, Object> objects = new HashMap<String, Object>();

	public static void storeObject(String key, Object value) {
		synchronized (objects) {
			objects.put(key, value);
		}
	}

	public static String getDeviceID() {
		synchronized (objects) {
			return (String) objects.get("deviceID");
		}
	}
}
