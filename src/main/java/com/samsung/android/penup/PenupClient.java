/*
 * Builds the client state that every request needs: the context for dialogs, the client ID, the
 * scope names and a Session that holds the access token. connect either reports success from a
 * stored token that is still valid or starts a login through SsoManager, which reports back to the
 * same callback. The getters hand these values to the request code.
 */
package com.samsung.android.penup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.penup.internal.session.Session;
import com.samsung.android.penup.internal.sso.AuthUtil;
import com.samsung.android.penup.internal.sso.SsoManager;

import java.util.ArrayList;

/**
 * This class holds an application's client ID and scopes with the session of its access token,
 * and logs in to PENUP. Every API call takes an instance of it.
 */
public class PenupClient {

    /**
     * Receives the result of {@link #connect(ConnectionCallback)} on the main thread.
     */
    public interface ConnectionCallback {
        void onConnected();

        void onConnectionFailed(ResponseResult responseResult);
    }

    private Context mContext;
    private String mClientId;
    private ArrayList<String> mScopeList;
    private Session mSession;

    /**
     * @param context  the context the dialogs are shown in, usually an activity
     * @param clientId the client ID given to the application
     * @param scopes   the scopes the application asks for
     */
    public PenupClient(Context context, String clientId, Scope... scopes) {
        mContext = context;
        mClientId = clientId;
        // Scope names are stored as strings in argument order, duplicates included; passing no
        // scopes gives an empty list.
        mScopeList = new ArrayList<String>();
        for (Scope scope : scopes) {
            mScopeList.add(scope.getScope());
        }
        // A token stored by an earlier login is taken up only if it was granted to the same
        // client ID and scopes.
        mSession = new Session(context, clientId, mScopeList);
    }

    /**
     * Logs in through the installed PENUP app. With a valid stored token the callback is told at
     * once; if the PENUP app cannot be reached it gets code 3001.
     */
    public void connect(final ConnectionCallback callback) {
        if (mSession.checkAccessToken()) {
            // Posting delivers the callback on the main thread after connect has returned, even
            // when connect itself runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnected();
                }
            });
        } else if (!new SsoManager(this, callback).requestSso()) {
            AuthUtil.sendErrorResult(callback, 3001, "The authentication error occurred.");
        }
    }

    public Context getContext() {
        return mContext;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * Returns the live list, so changes made through it also change what checkScope sees.
     */
    public ArrayList<String> getScopeList() {
        return mScopeList;
    }

    public Session getSession() {
        return mSession;
    }

    public boolean checkScope(Scope scope) {
        // Compares scope names, so it answers for the scopes requested at construction, not for
        // those the token was granted.
        return mScopeList.contains(scope.getScope());
    }
}
