package com.seltefen.doc.prefs;

import android.content.SharedPreferences;
import android.util.Log;

public class ObfuscatedPreferences {

	private final SharedPreferences prefs;
	private final Obfuscator obfuscator;
	/**
	 * Pending editor. Null means there are no uncommitted changes; putString or remove sets it and
	 * commit clears it.
	 */
	private SharedPreferences.Editor editor;
	
    public ObfuscatedPreferences(SharedPreferences prefs, Obfuscator obfuscator) {
        this.prefs = prefs;
        this.obfuscator = obfuscator;
        this.editor = null;
    }

    public boolean contains(String key) {
    	return prefs.contains(key);
    }
    
    public void putString(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        
        final String obfuscatedValue = obfuscator.obfuscate(value, key);
        editor.putString(key, obfuscatedValue);
    }

    public String getString(String key, String defValue) {
        // Reads with a null default, so a missing key and a failed check both end at defValue.
        final String v = prefs.getString(key, null);
        if (v != null) {
        	 try {
                return obfuscator.unobfuscate(v, key);
             } catch (ValidationException e) {
                Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
             }
        }
        return defValue;
    }

    public void commit() {
        if (editor != null) {
            // Writes synchronously; clearing the field makes the next write open a fresh editor.
            editor.commit();
            editor = null;
        }
    }
    
    public void remove(String key) {
    	if (editor == null) {
    		editor = prefs.edit();
    	}
    	editor.remove(key);
    }

}
