/*
 * Static helpers that read and write values in the private "NHGPrefs" preferences file, so every
 * caller on any Context shares one store. The getters fall back to a default when a key was never
 * written.
 */
package CylaRio;

import android.content.Context;
import android.content.SharedPreferences;

public class NHGObjects extends StoreObjects
{
	
	public static final String PREFS_NAME = "NHGPrefs";
	
	public static String getRegistrationNumber(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns "0" when no registration number has been stored yet.
		return settings.getString("registrationNumber", "0");		
	}
	
	public static Boolean getPurchased(Context c) {
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("NHGPurchased", false);	 
	}
	
	public static void putInPreferences(Context c, String key, String value)
	{
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // commit() writes synchronously, so a read right after this call sees the new value.
	    editor.putString(key, value);
	    editor.commit();
	}	
	
	public static void putInPreferences(Context c, String key, Boolean value)
	{
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(key, value);
	    editor.commit();
	}	
}
