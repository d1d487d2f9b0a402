/*
 * Keeps login credentials, a numbered list of activation codes and per product-and-module file
 * lists in one private preference store that init builds once from the package name and a device
 * id. getInstance hands out one shared instance, and most storage methods return early or a
 * default until init has run. Codes are saved as ActCode_<index> strings joined by underscores,
 * with matching ActCodeEnabled_ and ActSubType_ keys, and an ActCodeCount total that decides the
 * next index. The productId and moduleId read from resources decide, in hasFile, whether file
 * lookups use the asked pair or the app's own.
 */
package com.seltefen.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltefen.chart.ChartStorage;
import com.seltefen.doc.prefs.ObfuscatedPreferences;
import com.seltefen.doc.prefs.Obfuscator;
import com.seltefen.util.Decoder;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.MediaFile;
import com.seltefen.util.Resources2;

import java.util.ArrayList;

public class ActivationManager {

	private static final byte[] encryptionKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0 };
	
	/**
	 * Created lazily by getInstance and null until the first call.
	 */
	private static ActivationManager instance = null;

	private ObfuscatedPreferences store = null;
	/**
	 * Set once init finishes; store stays null until then, which is why each storage method checks
	 * this first.
	 */
	private boolean initialized = false;
	/**
	 * Read from resources in init; productId -1 together with moduleId 999 means no restriction.
	 */
	private int productId;
	private int moduleId;
	
	/**
	 * Holds one stored code; loadActivationCode fills it field by field from the string and keys
	 * for one index.
	 */
	public static class ActivationCode {
		public int productId;
		public int moduleId;
		public String code;
		public boolean enabled;
		public int subType = 0;
		public String extra = "";
		public int variant = -1;
	}
	
	private ActivationManager() {
	}

	/**
	 * Returns the shared instance of the ActivationManager.
	 */
	public synchronized static ActivationManager getInstance() {
		// Because the method is synchronized, two threads cannot both see null and create separate
		// instances.
		if (instance == null) {
			instance = new ActivationManager();
		}

		return instance;
	}

	public void init(Context context) {
		// Later calls are ignored, so the store and resource ids from the first call stay in use.
		if (!initialized) {
			DeviceId did = new DeviceId(context);
			SharedPreferences prefs = context.getSharedPreferences("ActDB", Context.MODE_PRIVATE);
			store = new ObfuscatedPreferences(prefs, new Obfuscator(encryptionKey, context.getPackageName(), did
					.toFormattedId()));

			productId = context.getResources().getInteger(Resources2.Integers.pid);
			moduleId = context.getResources().getInteger(Resources2.Integers.module);
			
			initialized = true;
		}
	}

	public void saveCredentials(String email, String password) {
		if (!initialized) {
			return;
		}

		store.putString("Email", email);
		store.putString("PasswordNew", password);
		store.commit();
	}

	public void saveUserId(String user) {
		if (!initialized) {
			return;
		}

		store.putString("UserID", user);
		store.commit();
	}

	public void logout() {
		if (!initialized) {
			return;
		}
	
		store.remove("Email");
		store.remove("PasswordNew");
		store.commit();
	}
	
	public int getCodeCount() {
		if (!initialized) {
			return 0;
		}

		String strCount = store.getString("ActCodeCount", "0");
		// Throws NumberFormatException if the stored count is not a number.
		return Integer.valueOf(strCount);
	}
	
	public boolean isRestricted() {
		// Uses the same test as hasFile to tell a restricted app from an unrestricted one.
		return this.productId != -1 || this.moduleId != 999;
	}

	public void loadActivationCode(int index, ActivationCode code) {
		if (!initialized) {
			return;
		}

		// Stored as productId_moduleId_code with an optional two-part extra and a variant, so
		// "3_16_ABC_x_y_2" gives productId 3, moduleId 16, code ABC, extra "x_y" and variant 2.
		String key = "ActCode_" + index;
		String value = store.getString(key, "");

		// A missing or empty entry leaves code untouched, so the caller sees whatever the object
		// held before.
		if (value.length() == 0) {
			return;
		}

		String[] data = value.split("_");
		// Fewer than 3 or more than 6 parts also leaves code as it was.
		if (data.length < 3 || data.length > 6) {
			return;
		}

		// Integer.valueOf throws NumberFormatException on a non-numeric first or second part.
		code.productId = Integer.valueOf(data[0]);
		code.moduleId = Integer.valueOf(data[1]);
		code.code = data[2];

		// Only 5 or 6 parts give an extra; with exactly 4 parts the fourth is ignored and extra
		// becomes empty.
		if (data.length > 4) {
			code.extra = data[3] + "_" + data[4];
		}
		else {
			code.extra = "";
		}
		
		code.variant = (data.length == 6) ? Integer.valueOf(data[5]) : -1;
		

		key = "ActCodeEnabled_" + index;
		// A missing enabled flag counts as enabled, and a missing sub type as 0.
		String enabled = store.getString(key, "1");

		code.enabled = (enabled.equals("1"));

		key = "ActSubType_" + index;
		String subType = store.getString(key, "0");

		code.subType = Integer.valueOf(subType);
	}

	public boolean isFlagSet(int moduleId) {
		// 0x20000 equals 131072, so this tests only bit 17 of the argument, not the moduleId
		// field.
		boolean hasBit = (moduleId & 0x20000) == 131072; // Bit 17
		return hasBit;
	}
	
	public int countMatchingCodes(String fileName) {
		if (!initialized) {
			return 0;
		}

		// Each index is loaded into a fresh object, so an unreadable entry has productId and
		// moduleId 0 instead of another code's values.
		int count = getCodeCount();
		int matching = 0;
		for (int i = 0; i < count; ++i) {
			ActivationCode code = new ActivationCode();
			loadActivationCode(i, code);

			if (hasFile(code.productId, code.moduleId, fileName)) {
				++matching;
			}
		}

		return matching;
	}

	public void saveActivationCode(ActivationCode code) {
		if (!initialized) {
			return;
		}

		// Appends at the next free index, which relies on ActCodeCount being one past the highest
		// used index.
		int index = getCodeCount();
		String key = "ActCode_" + index;

		String value = String.valueOf(code.productId) + "_" + String.valueOf(code.moduleId) + "_" + code.code;

		// An empty extra or "-1" is left out; a one-part extra such as "x" makes 4 parts, which
		// loadActivationCode reads back with an empty extra.
		value = code.extra.length() > 0 && !code.extra.equals("-1") ? (value + "_" + code.extra) : value;

		// Variant -1 means no variant and adds no part.
		if (code.variant != -1) {
			value += "_" + code.variant;
		}

		store.putString(key, value);

		key = "ActCodeEnabled_" + index;
		value = code.enabled ? "1" : "0";

		store.putString(key, value);

		key = "ActSubType_" + index;
		value = String.valueOf(code.subType);

		store.putString(key, value);

		// The count goes into the same commit as the entry's three keys, so the new index is
		// counted together with them.
		store.putString("ActCodeCount", String.valueOf(index + 1));
		store.commit();
	}

	public void clearCodes() {
		if (!initialized) {
			return;
		}

		int count = getCodeCount();
		for (int i = 0; i < count; ++i) {
			ActivationCode code = new ActivationCode();
			loadActivationCode(i, code);

			String key = "ActCode_" + i;
			// Removes the code and enabled keys for each index; sub type keys stay, and
			// saveActivationCode overwrites them when that index is reused.
			store.remove(key);
		
			key = "ActCodeEnabled_" + i;
			store.remove(key);
		}

		// With the count at 0, the next saveActivationCode starts again at index 0.
		store.putString("ActCodeCount", "0");
		store.commit();
	}

	public void saveEntry(String prefix, String varName, String varData, int appId) {
		if (!initialized) {
			return;
		}

		// Stored under prefix as varName_varData_appId_timestamp

		String value = varName + "_" + varData + "_" + String.valueOf(appId) + "_" + String.valueOf(System.currentTimeMillis());
		// Each call replaces the earlier entry under prefix; varName "a", varData "b" and appId 7
		// give a_b_7_ followed by the current milliseconds.
		store.putString(prefix, value);
		store.commit();
	}

	public String getStoredValue(String key, String email) {
		if (!initialized) {
			return "";
		}

		String value = store.getString(key, "");
		if (value.isEmpty()) {
			return "";
		}

		// A 4-part value such as "a_b_7_1000" returns "b_7"; a 3-part value returns only its
		// second part, and 5 or more parts also return just the second.
		String[] data = value.split("_");
		if (data.length < 3) {
			return "";
		}

		String result = data[1];
		if (data.length == 4) {
			result += "_" + data[2];
		}

		return result;
	}
	
	public int getStoredInt(String key, String email, int defaultValue) {
		if (!initialized) {
			return defaultValue;
		}

		String value = store.getString(key, "");
		if (value.isEmpty()) {
			return defaultValue;
		}

		String[] data = value.split("_");
		// Only a 4-part value is read, and its third part is the number, so "a_b_7_1000" gives 7;
		// any other shape or a non-numeric part gives defaultValue.
		if (data.length != 4) {
			return defaultValue;
		}

		int result;
		try {
			result = Integer.valueOf(data[2]);
		}
		catch (NumberFormatException ex) {
			result = defaultValue;
		}

		return result;
	}

	public String getPassword() {
		if (!initialized) {
			return "";
		}

		return store.getString("PasswordNew", "");
	}

	public boolean isLoggedIn() {
		if (!initialized) {
			return false;
		}

		// Both keys must exist; saveCredentials writes both and logout removes both.
		return store.contains("Email") && store.contains("PasswordNew");
	}

	public boolean verifyFiles(int productId, int moduleId) {
		// Needs the chart folder and every file listed for the pair; with no listed files, or
		// before init when getFileCount gives 0, it returns true as long as the folder exists.
		MediaFile chartDir = ChartStorage.getInstance().getChartDir();
		if (!chartDir.exists2()) {
			return false;
		}

		int count = getFileCount(productId, moduleId);
		for (int i = 0; i < count; ++i) {
			String fileName = getFileName(productId, moduleId, i);
			MediaFile file = new MediaFile(chartDir, fileName);
			
			if (!file.exists2()) {
				return false;
			}
		}

		return true;
	}

	public String getEmail() {
		if (!initialized) {
			return "";
		}

		return store.getString("Email", "");
	}

	public String getUserId() {
		if (!initialized) {
			return "";
		}

		return store.getString("UserID", "");
	}

	public void removeCodesExcept(int productId, int moduleId) {
		if (!initialized) {
			return;
		}

		int count = getCodeCount();
		ArrayList<ActivationCode> keepCodes = new ArrayList<ActivationCode>();
		// Removes every code entry, then re-saves the ones for other pairs from index 0, so kept
		// codes get consecutive indexes in their old order.
		for (int i = 0; i < count; ++i) {
			ActivationCode code = new ActivationCode();
			this.loadActivationCode(i, code);

			String key = "ActCode_" + i;
			store.remove(key);
		
			key = "ActCodeEnabled_" + i;
			store.remove(key);

			key = "ActSubType_" + i;
			store.remove(key);

			if (code.productId != productId || code.moduleId != moduleId) {
				keepCodes.add(code);
			}
		}

		// The count is reset and committed before re-saving, so saveActivationCode appends from
		// index 0.
		store.putString("ActCodeCount", "0");
		store.commit();
		
		for (int i = 0; i < keepCodes.size(); ++i) {
			this.saveActivationCode(keepCodes.get(i));
		}
	}

	public void removeKey(String fingerprint) {
		if (!initialized) {
			return;
		}

		store.remove(fingerprint);
		store.commit();
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void saveFiles(int productId, int moduleId, ArrayList<String> fileNames) {
		if (!initialized) {
			return;
		}

		// Replace the stored file list

		clearFiles(productId, moduleId);

		// clearFiles has already removed the old list, so an empty fileNames leaves the pair with
		// no files and no count key.
		if (fileNames.size() > 0) {
			String key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_FileCount";
			String value = String.valueOf(fileNames.size());
			store.putString(key, value);

			for (int i = 0; i < fileNames.size(); ++i) {
				// Keys look like 3_16_File0 and sit beside 3_16_FileCount for productId 3 and
				// moduleId 16.
				key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_File" + String.valueOf(i);
				value = fileNames.get(i);
				store.putString(key, value);
			}

			store.commit();
		}
	}

	public int getFileCount(int productId, int moduleId) {
		if (!initialized) {
			return 0;
		}

		String key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_FileCount";
		String value = store.getString(key, "0");

		return Integer.valueOf(value);
	}

	public String getFileName(int productId, int moduleId, int fileIndex) {
		if (!initialized) {
			return "";
		}

		String key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_File" + String.valueOf(fileIndex);
		String result = store.getString(key, "");

		return result;
	}

	public String getCodeKey(int productId, int moduleId) {
		if (!initialized) {
			return "";
		}

		// Key format is productId_moduleId_ActCode, for example 3_16_ActCode.
		String key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_ActCode";
		String result = "";
		result = store.getString(key, "");
		return result;
	}

	// Index of the stored code for the product and module, or -1
	public int indexOfCode(int productId, int moduleId) {
		if (!initialized) {
			return -1;
		}

		// Returns the first index whose product and module both match.
		int count = getCodeCount();
		ActivationCode code = new ActivationCode();
		for (int i = 0; i < count; ++i) {
			loadActivationCode(i, code);

			if (code.moduleId == moduleId && code.productId == productId) {
				return i;
			}
		}

		return -1;
	}

	public boolean hasFile(int productId, int moduleId, String fileName) {
		boolean result = false;

		// Unrestricted app: search the list stored for the asked pair. Otherwise only the app's
		// own product counts, every asked module bit must be in the app's moduleId, and the app's
		// own list is searched.
		if (this.productId == -1 && this.moduleId == 999) {
			int count = this.getFileCount(productId, moduleId);
			for (int i = 0; i < count; ++i) {
				if (this.getFileName(productId, moduleId, i).compareTo(fileName) == 0) {
					result = true;
					break;
				}
			}
		} else {
			// License is restricted by product Id and/or module Id

			if (productId != this.productId) {
				// Product differs from the one this app is restricted to
				result = false;
			}
			else if ((moduleId & this.moduleId) == moduleId) {
				// The specified modules are included in this app's modules;
				// look for the file in this app's file list
				int count = this.getFileCount(this.productId, this.moduleId);
				// With app moduleId 6 (binary 110), asked module 2 passes since 2 & 6 is 2, while
				// 1 fails since 1 & 6 is 0.
				for (int i = 0; i < count; ++i) {
					if (this.getFileName(this.productId, this.moduleId, i).compareTo(fileName) == 0) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	public void clearFiles(int productId, int moduleId) {
		String key;

		// Has no init check of its own; saveFiles calls it only after checking, while a call
		// before init would find store still null.
		int count = this.getFileCount(productId, moduleId);
		for (int i = 0; i < count; ++i) {
			key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_File" + String.valueOf(i);
			store.remove(key);
		}

		// Commits only when something was removed.
		if (count > 0) {
			key = String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_FileCount";
			store.remove(key);

			store.commit();
		}
	}
	
	public String buildAuthToken(int market, String password) {
		if (!initialized) {
			return "";
		}

		String email = store.getString("Email", "");
		if (email.isEmpty()) {
			return "";
		}

		String token = String.valueOf(market) + "_" + email;
		if (password != null && !password.isEmpty()) {
			token += "_" + password;
		}
		
		String encoded = Decoder.encode(token.getBytes());
		return encoded;
	}
	
	public String getNetworkPath(Context context, boolean includeFilename) {
		String path;
		
		// Reads the app id from the entry stored under the package name, falling back to the appid
		// resource when it is missing or malformed.
		int appId = this.getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context), context.getResources().getInteger(Resources2.Integers.appid));
						
		if (appId == context.getResources().getInteger(Resources2.Integers.DKW_NEDERLAND_BINNEN) ||
				appId == context.getResources().getInteger(Resources2.Integers.DKW_FRIESE_MEREN)) {
			// These apps use their own network folder
			path = DisplayUtils.getExternalFilesDir() + "/seltefen/899925/";
		}
		else {
			path = DisplayUtils.getExternalFilesDir() + "/seltefen/";
		}
	
		if (includeFilename) {
			// The file name is appended straight after the trailing slash of either folder.
			path += "WaterwayNetwork.stwwn";
			
		}
	
		return path;
	}

}
