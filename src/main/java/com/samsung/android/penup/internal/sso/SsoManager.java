/*
 * Performs single sign-on by binding to a login service in another installed package, asking it
 * for an access token and turning the answer into a ConnectionCallback result. requestSso first
 * unbinds any earlier binding, then binds again. Once connected, a progress dialog is shown, a
 * callback is registered, and requestAccessToken is sent with the client id, a fixed redirect URL
 * and a space-separated scope string. The callback dismisses the dialog and unbinds. It then
 * either saves the parsed token through AuthUtil and posts onConnected, or reports an error code
 * and message; each result is delivered on the main thread.
 */
package com.samsung.android.penup.internal.sso;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.internal.ProgressDialogHelper;

import java.util.ArrayList;

public class SsoManager {

    private static final String PENUP_PACKAGE_NAME = "com.sec.penup";
    private static final String PENUP_LOGIN_SERVICE = "com.sec.penup.account.LoginService";
    private static final String SSO_REDIRECT_URL = "https://apis.penup.com/success";
    private PenupClient mPenupClient;
    private Context mContext;
    private PenupClient.ConnectionCallback mConnectionCallback;
    private ProgressDialogHelper mProgressDialogHelper;

    public SsoManager(PenupClient penupClient, PenupClient.ConnectionCallback callback) {
        mPenupClient = penupClient;
        mContext = penupClient.getContext();
        mConnectionCallback = callback;
        mProgressDialogHelper = new ProgressDialogHelper(mContext);
    }

    /**
     * A single connection object is shared by all requestSso calls, which lets requestSso unbind
     * the previous binding with the same reference.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection only hides the dialog; no result is sent to mConnectionCallback here.
            mProgressDialogHelper.dismissProgressDialog();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IPenupAuthenticator authenticatorService = IPenupAuthenticator.Stub.asInterface(service);
            try {
                mProgressDialogHelper.showProgressDialog(true);
                // Captured so the callback can unbind this connection once an answer arrives.
                final ServiceConnection connection = this;
                // The callback is registered before requestAccessToken is sent, so it is in place
                // before the request is made.
                authenticatorService.registerCallback(new IPenupAuthCallback.Stub() {
                    @Override
                    public void onCompleted(String redirect_url) throws RemoteException {
                        // When invoked from another process this runs on a binder thread, which is
                        // why the results below are posted to the main looper.
                        mProgressDialogHelper.dismissProgressDialog();
                        mContext.unbindService(connection);
                        // There are three outcomes. A success URL whose fragment parses gives
                        // onConnected, with no state check. A success URL that fails parsing, or
                        // any unrecognized URL, gives error 3001. An error URL passes on the code
                        // and message from its query string.
                        if (redirect_url.startsWith(SSO_REDIRECT_URL)) {
                            if (AuthUtil.parseRedirectUrl(redirect_url, mPenupClient)) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mConnectionCallback.onConnected();
                                    }
                                });
                            } else {
                                AuthUtil.sendErrorResult(mConnectionCallback, 3001, "The authentication error occurred.");
                            }
                        } else if (redirect_url.startsWith(AuthUtil.OAUTH_ERROR_URL)) {
                            ResponseResult responseResult = AuthUtil.parseErrorUrl(redirect_url);
                            AuthUtil.sendErrorResult(mConnectionCallback, responseResult.getCode(), responseResult.getMessage());
                        } else {
                            AuthUtil.sendErrorResult(mConnectionCallback, 3001, "The authentication error occurred.");
                        }
                    }

                    @Override
                    public void onCanceled() throws RemoteException {
                        mProgressDialogHelper.dismissProgressDialog();
                        mContext.unbindService(connection);
                        // Cancellation is reported as error 3002.
                        AuthUtil.sendErrorResult(mConnectionCallback, 3002, "The authentication is canceled.");
                    }
                });
                authenticatorService.requestAccessToken(mPenupClient.getClientId(), SSO_REDIRECT_URL, createScopeList(mPenupClient.getScopeList()));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Joins scopes with single spaces, unlike AuthUtil.createScopeList, which uses '+'. For
     * example, [read_resources, post_resources] becomes "read_resources post_resources"; null or
     * empty input gives "".
     */
    private String createScopeList(ArrayList<String> scopeList) {
        StringBuilder sb = new StringBuilder();
        if (scopeList != null && scopeList.size() != 0) {
            for (String scope : scopeList) {
                sb.append(scope).append(" ");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns bindService's result: true when binding started, and false when binding fails or
     * throws. The token outcome arrives later through mConnectionCallback.
     */
    public boolean requestSso() {
        try {
            // unbindService throws when this connection is not bound, as on the first call, so
            // that exception is ignored.
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            // not bound yet
        }
        try {
            // The intent names the service action and is limited to the login package, making it
            // explicit, which bindService requires on newer Android releases.
            Intent intent = new Intent(PENUP_LOGIN_SERVICE);
            intent.setPackage(PENUP_PACKAGE_NAME);
            return mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            return false;
        }
    }

}
