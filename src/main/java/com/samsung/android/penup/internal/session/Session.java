/*
 * Persists an access token, its absolute expiry time and three scope flags in a private
 * SharedPreferences file, and mirrors the token and expiry in memory. The constructor restores the
 * stored token only when the stored client id and all three scope flags match the caller's;
 * otherwise the fields stay null and -1. setAuthResult turns a lifetime in seconds into epoch
 * milliseconds before writing, and clear overwrites the record with client id "-1".
 * checkAccessToken reports whether a non-empty token is still unexpired. The two fields are read
 * and written only inside synchronized methods.
 */
package com.samsung.android.penup.internal.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Session {

    private static String SESSION = "session";
    private static String KEY_CLIENT_ID = "client_id";
    private static String KEY_EXPIRATION_TIME = "expiration_time";
    private static String KEY_ACCESS_TOKEN = "access_token";
    private static String SCOPE_READ_MY_RESOURCES = "read_my_resources";
    private static String SCOPE_READ_RESOURCES = "read_resources";
    private static String SCOPE_POST_RESOURCES = "post_resources";
    private static String INVALID_CLIENT_ID = "-1";
    private Context mContext;
    private String mAccessToken;
    private long mExpirationTime;

    /**
     * Starts with no token and expiry -1, so checkAccessToken returns false unless loadAuthResult
     * finds a matching stored record.
     */
    public Session(Context context, String clientId, ArrayList<String> scopeList) {
        mAccessToken = null;
        mExpirationTime = -1;
        mContext = context;
        loadAuthResult(clientId, scopeList);
    }

    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    public void setAuthResult(String clientId, ArrayList<String> scopeList, String accessToken, long expiresIn) {
        // expiresIn is in seconds. For example, 3600 at current time T ms stores T + 3,600,000.
        long expirationTime = (expiresIn * 1000) + System.currentTimeMillis();
        saveAuthResult(clientId, scopeList, accessToken, expirationTime);
    }

    public synchronized boolean checkAccessToken() {
        // The token must be non-null and non-empty, and the expiry must be strictly later than
        // now. The -1 expiry set by the constructor or by clear always fails the time test.
        if (mAccessToken != null && !mAccessToken.equals("") && (mExpirationTime > System.currentTimeMillis())) {
            return true;
        }
        else {
            return false;
        }
    }

    public void clear() {
        // Client id "-1" will not match a later loadAuthResult for a real client. The null scope
        // list leaves the stored scope flags as they were.
        saveAuthResult(INVALID_CLIENT_ID, null, "", -1);
    }

    private synchronized void saveAuthResult(String clientId, ArrayList<String> scopeList, String accessToken, long expirationTime) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CLIENT_ID, clientId);
        // Scope flags are rewritten only when a list is given. Each of the three known scopes
        // becomes true or false, and any other scope in the list is not stored.
        if (scopeList != null) {
            setSharedPreferences(editor, scopeList, SCOPE_READ_MY_RESOURCES);
            setSharedPreferences(editor, scopeList, SCOPE_READ_RESOURCES);
            setSharedPreferences(editor, scopeList, SCOPE_POST_RESOURCES);
        }
        try {
            // The token's UTF-8 bytes go through SessionUtil.encrypt and the returned string is
            // stored. If the encoding exception fires, the stored token key is left unchanged, but
            // the expiry and the in-memory fields below are still updated.
            editor.putString(KEY_ACCESS_TOKEN, SessionUtil.encrypt(mContext, accessToken.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        editor.putLong(KEY_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously, so the in-memory fields are updated only after the write
        // has been attempted.
        editor.commit();
        mAccessToken = accessToken;
        mExpirationTime = expirationTime;
    }

    private void setSharedPreferences(SharedPreferences.Editor editor, ArrayList<String> scopeList, String scope) {
        if (scopeList.contains(scope)) {
            editor.putBoolean(scope, true);
        }
        else {
            editor.putBoolean(scope, false);
        }
    }

    private synchronized void loadAuthResult(String clientId, ArrayList<String> scopeList) {
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = mContext.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
        }
        catch (NullPointerException e) {
            throw e;
        }

        // Any mismatch returns early and leaves the fields at null and -1, so a stored token is
        // never loaded for a different client or scope set.
        if (sharedPreferences == null
                || !clientId.equals(sharedPreferences.getString(KEY_CLIENT_ID, ""))
                || !checkSharedPreferences(sharedPreferences, scopeList, SCOPE_READ_MY_RESOURCES)
                || !checkSharedPreferences(sharedPreferences, scopeList, SCOPE_READ_RESOURCES)
                || !checkSharedPreferences(sharedPreferences, scopeList, SCOPE_POST_RESOURCES)) {
            return;
        }
        String accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, "");
        mAccessToken = SessionUtil.decrypt(mContext, accessToken);
        mExpirationTime = sharedPreferences.getLong(KEY_EXPIRATION_TIME, -1);
    }

    /**
     * Returns true only when the stored flag and the caller's list agree: stored true and listed,
     * or stored false or absent and not listed. For example, stored read_resources=true while the
     * caller no longer lists it gives false, so the stored token is not loaded.
     */
    private boolean checkSharedPreferences(SharedPreferences sharedPreferences, ArrayList<String> scopeList, String scope) {
        if (sharedPreferences.getBoolean(scope, false)) {
            if (scopeList.contains(scope)) {
                return true;
            }
            else {
                return false;
            }
        }
        else if (scopeList.contains(scope)) {
            return false;
        }
        return true;
    }

}
