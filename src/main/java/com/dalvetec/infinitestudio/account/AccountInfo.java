/*
 * Keeps the signed-in account's details in the app's default SharedPreferences. populate copies
 * them from a JSON object, and getters hand them back, substituting "" or "0" when a value is
 * absent. Login state is inferred only from whether both an email and a password are stored, and
 * logout erases every key so the getters fall back to those defaults. getDirectory derives a
 * per-user URL from the stored uid.
 */
package com.dalvetec.infinitestudio.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {

	/**
	 * Field names looked up in the JSON object passed to populate; each maps to one PREF_ key
	 * below.
	 */
	public static String KEY_NAME = "name";
	public static String KEY_EMAIL = "email";
	public static String KEY_UID = "uid";
	public static String KEY_CREATED_AT = "created_at";
	public static String KEY_DIRECTORY = "directory";
	public static String KEY_PAINTER_PURCHASED = "painter_purchased";
	public static String KEY_PAINTER_BETA_TESTER = "painter_betatester";
	public static String KEY_DESIGN_PURCHASED = "design_purchased";
	
	private static String PREF_NAME = "PREF_ACCOUNT_NAME";
	private static String PREF_EMAIL = "PREF_ACCOUNT_EMAIL";
	private static String PREF_PASSWORD = "PREF_ACCOUNT_PASSWORD";
	private static String PREF_UID = "PREF_ACCOUNT_UID";
	private static String PREF_CREATED_AT = "PREF_ACCOUNT_CREATED_AT";
	private static String PREF_DIRECTORY = "PREF_ACCOUNT_DIRECTORY";
	private static String PREF_PAINTER_PURCHASED = "PREF_ACCOUNT_PAINTER_PURCHASED";
	private static String PREF_PAINTER_BETA_TESTER = "PREF_ACCOUNT_PAINTER_BETA_TESTER";
	private static String PREF_DESIGN_PURCHASED = "PREF_ACCOUNT_DESIGN_PURCHASED";
	
	private SharedPreferences prefs;

	public AccountInfo(Context context){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public boolean isUserLoggedIn(){
		// Both keys are needed: populate always stores the password but stores the email only when
		// the JSON has one.
		return prefs.contains(PREF_EMAIL) && prefs.contains(PREF_PASSWORD);
	}
	
	public void logout(){
		// Each key is removed by its own synchronous commit; afterwards isUserLoggedIn returns
		// false and every getter returns its default.
		prefs.edit().remove(PREF_NAME).commit();
		prefs.edit().remove(PREF_EMAIL).commit();
		prefs.edit().remove(PREF_PASSWORD).commit();
		prefs.edit().remove(PREF_UID).commit();
		prefs.edit().remove(PREF_CREATED_AT).commit();
		prefs.edit().remove(PREF_DIRECTORY).commit();
		prefs.edit().remove(PREF_PAINTER_PURCHASED).commit();
		prefs.edit().remove(PREF_PAINTER_BETA_TESTER).commit();
		prefs.edit().remove(PREF_DESIGN_PURCHASED).commit();
	}
	
	public void populate(JSONObject object) throws JSONException{
		// Reuses the stored password, or null if none, so only the JSON-sourced fields change.
		String password = prefs.getString(PREF_PASSWORD, null);
		populate(password, object);
	}
	
	public void populate(String password, JSONObject object) throws JSONException{
		prefs.edit().putString(PREF_PASSWORD, password).commit();
		// Keys missing from the object are skipped, so their previously stored values survive
		// rather than being cleared.
		if(object.has(KEY_NAME))
			prefs.edit().putString(PREF_NAME, object.getString(KEY_NAME)).commit();
		if(object.has(KEY_EMAIL))
			prefs.edit().putString(PREF_EMAIL, object.getString(KEY_EMAIL)).commit();
		if(object.has(KEY_UID))
			prefs.edit().putString(PREF_UID, object.getString(KEY_UID)).commit();
		if(object.has(KEY_CREATED_AT))
			prefs.edit().putString(PREF_CREATED_AT, object.getString(KEY_CREATED_AT)).commit();
		if(object.has(KEY_DIRECTORY))
			prefs.edit().putString(PREF_DIRECTORY, object.getString(KEY_DIRECTORY)).commit();
		if(object.has(KEY_PAINTER_PURCHASED))
			prefs.edit().putString(PREF_PAINTER_PURCHASED, object.getString(KEY_PAINTER_PURCHASED)).commit();
		if(object.has(KEY_PAINTER_BETA_TESTER))
			prefs.edit().putString(PREF_PAINTER_BETA_TESTER, object.getString(KEY_PAINTER_BETA_TESTER)).commit();
		if(object.has(KEY_DESIGN_PURCHASED))
			prefs.edit().putString(PREF_DESIGN_PURCHASED, object.getString(KEY_DESIGN_PURCHASED)).commit();
	}
	
	public String getName(){
		// contains is checked first, so the null default of getString is never the result; a
		// missing name yields an empty string.
		if(prefs.contains(PREF_NAME))
			return prefs.getString(PREF_NAME, null);
		return "";
	}
	
	public String getEmail(){
		if(prefs.contains(PREF_EMAIL))
			return prefs.getString(PREF_EMAIL, null);
		return "";
	}
	
	public String getPassword(){
		if(prefs.contains(PREF_PASSWORD))
			return prefs.getString(PREF_PASSWORD, null);
		return "";
	}
	
	public String getPainterPurchased(){
		if(prefs.contains(PREF_PAINTER_PURCHASED))
			return prefs.getString(PREF_PAINTER_PURCHASED, null);
		// Purchase and beta flags, like the uid, default to the string "0" rather than "" when
		// unset.
		return "0";
	}
	
	public String getPainterBetaTester(){
		if(prefs.contains(PREF_PAINTER_BETA_TESTER))
			return prefs.getString(PREF_PAINTER_BETA_TESTER, null);
		return "0";
	}
	
	public String getDesignPurchased(){
		if(prefs.contains(PREF_DESIGN_PURCHASED))
			return prefs.getString(PREF_DESIGN_PURCHASED, null);
		return "0";
	}
	
	public String getUserId(){
		if(prefs.contains(PREF_UID))
			return prefs.getString(PREF_UID, null);
		return "0";
	}
	
	// Builds the user's folder URL: the uid's first part is split into two-character folders, then the second part is appended
	public String getDirectory(){
		if(prefs.contains(PREF_UID)){
			// Example: uid "a1b2c3.42" splits into "a1b2c3" and "42", giving
			// .../users/a1/b2/c3/42/.
			String[] split = prefs.getString(PREF_UID, null).split("\\.");
			String directory = "https://www.studio-host.example/users/";
			// Precondition: the uid must contain a dot and its first part must have an even
			// length, otherwise split[1] or substring(i, i+2) throws.
			for(int i = 0; i < split[0].length(); i+= 2){
				directory += split[0].substring(i, i+2);
				directory += "/";
			}
			directory += split[1];
			directory += "/";
			return directory;
		}
		return "";
	}
	
}
