/*
 * Helpers for the redirect-based login flow. They build scope and query strings, create a random
 * state value, and parse a redirect URL fragment into a token and lifetime that are saved through
 * the client's Session. They also parse an error URL's code and message, and deliver failures to a
 * connection callback on the main thread. Both parseRedirectUrl overloads read key=value pairs
 * after the '#' and call setAuthResult only when the needed fields are present; the three-argument
 * form also requires the returned state to equal the one passed in.
 */
package com.samsung.android.penup.internal.sso;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.ResponseResult;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

public class AuthUtil {

    public static final String OAUTH_LOGIN_URL = "https://apis.penup.com/login";
    public static final String OAUTH_ERROR_URL = "https://apis.penup.com/error";

    private static final String FRAGMENT_KEY_ACCESS_TOKEN = "access_token";
    private static final String FRAGMENT_KEY_EXPIRES_IN = "expires_in";
    private static final String FRAGMENT_KEY_STATE = "state";
    private static final String RESPONSE_CODE = "code";
    private static final String RESPONSE_MESSAGE = "message";

    /**
     * Joins scopes with '+' and removes the trailing '+'. For example, [read_resources,
     * post_resources] becomes "read_resources+post_resources"; null or empty input gives "".
     */
    public static String createScopeList(ArrayList<String> scopeList) {
        StringBuilder sb = new StringBuilder();
        if (scopeList != null && scopeList.size() != 0) {
            for (String scope: scopeList) {
                sb.append(scope);
                sb.append("+");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Every pair is followed by '&', so appending a=1 and then b=2 yields "a=1&b=2&".
     */
    public static void addQueryString(StringBuilder sb, String parameter, String value) {
        sb.append(parameter);
        sb.append("=");
        sb.append(value);
        sb.append("&");
    }

    /**
     * Hashes a random decimal number below 10,000,000 with MD5 and hex-encodes the 16 digest
     * bytes. Each byte is written without zero padding, so a byte 0x0a contributes just "a" and
     * the result can be shorter than 32 characters. Returns "" if MD5 or UTF-8 is unavailable.
     */
    public static String createState() {
        try {
            Random random = new SecureRandom();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(Integer.valueOf(random.nextInt(10000000)).toString().getBytes("UTF-8"));

            byte[] md5Data = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5Data.length; i++) {
                sb.append(Integer.toHexString(md5Data[i] & 0xFF));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean parseRedirectUrl(String redirectUrl, String state, PenupClient penupClient) {
        // The fragment is everything after the first '#'. A URL with no '#' makes fragments[1]
        // throw ArrayIndexOutOfBoundsException.
        String fragments[] = redirectUrl.split("#");
        String params[] = fragments[1].split("&");

        String stateResponse = null;
        String accessTokenResponse = null;
        long expiresInResponse = -1;
        for (String param : params) {
            // Pairs are matched by substring in this order, and a later pair with the same key
            // overwrites an earlier one. A non-numeric expires_in makes Long.parseLong throw
            // NumberFormatException.
            if (param.contains(FRAGMENT_KEY_ACCESS_TOKEN)) {
                accessTokenResponse = param.split("=")[1];
            } else if (param.contains(FRAGMENT_KEY_EXPIRES_IN)) {
                expiresInResponse = Long.parseLong(param.split("=")[1]);
            } else if (param.contains(FRAGMENT_KEY_STATE)) {
                stateResponse = param.split("=")[1];
            }
        }
        // A state mismatch, a missing token or a missing expires_in returns false without touching
        // the session. An expires_in of exactly -1 counts as missing.
        if (stateResponse != null && stateResponse.equals(state) &&
                accessTokenResponse != null &&
                expiresInResponse != -1) {
            penupClient.getSession().setAuthResult(penupClient.getClientId(), penupClient.getScopeList(), accessTokenResponse, expiresInResponse);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same parsing as the overload above, without the state comparison.
     */
    public static boolean parseRedirectUrl(String redirectUrl, PenupClient penupClient) {
        String fragments[] = redirectUrl.split("#");
        String params[] = fragments[1].split("&");

        String accessTokenResponse = null;
        long expiresInResponse = -1;
        for (String param : params) {
            if (param.contains(FRAGMENT_KEY_ACCESS_TOKEN)) {
                accessTokenResponse = param.split("=")[1];
            } else if (param.contains(FRAGMENT_KEY_EXPIRES_IN)) {
                expiresInResponse = Long.parseLong(param.split("=")[1]);
            }
        }
        if (accessTokenResponse != null &&
                expiresInResponse != -1) {
            penupClient.getSession().setAuthResult(penupClient.getClientId(), penupClient.getScopeList(), accessTokenResponse, expiresInResponse);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Reads the code and message query parameters. A missing or non-numeric code makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static ResponseResult parseErrorUrl(String errorUrl) {
        Uri uri = Uri.parse(errorUrl);
        int code = Integer.parseInt(uri.getQueryParameter(RESPONSE_CODE));
        String message = uri.getQueryParameter(RESPONSE_MESSAGE);
        return new ResponseResult(code, message);
    }

    public static void sendErrorResult(final PenupClient.ConnectionCallback callback, final int errorCode, final String errorMessage) {
        // Posting to the main looper makes onConnectionFailed run on the UI thread even when this
        // is called from a binder thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResponseResult responseResult = new ResponseResult(errorCode, errorMessage);
                callback.onConnectionFailed(responseResult);
            }
        });
    }

}
