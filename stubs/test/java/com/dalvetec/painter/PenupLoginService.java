package com.dalvetec.painter;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.penup.internal.sso.IPenupAuthCallback;
import com.samsung.android.penup.internal.sso.IPenupAuthenticator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the PENUP app's login service (package com.sec.penup, action
 * com.sec.penup.account.LoginService), which the PENUP SDK binds to sign in, and which cannot be
 * installed here. Asked for an access token, it signs in the device's PENUP account at the PENUP
 * server (the stand-in server's apis.penup.com/login) and completes with the redirect the server
 * gives, which carries the token; when told to refuse, the user turns the sign-in down and it
 * cancels. As on a device, its answers reach the caller's callbacks on another thread, each
 * registered callback once, as a service that ends when it is unbound answers it.
 */
public class PenupLoginService extends Service {

	private static final String PACKAGE = "com.sec.penup";
	private static final String ACTION = "com.sec.penup.account.LoginService";
	private static final String LOGIN_URL = "https://apis.penup.com/login";

	private static volatile boolean refused;

	private final List<IPenupAuthCallback> callbacks = new CopyOnWriteArrayList<IPenupAuthCallback>();

	private final IPenupAuthenticator.Stub authenticator = new IPenupAuthenticator.Stub() {
		@Override
		public void requestAccessToken(final String clientId, final String redirectUrl, final String scopes) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String redirect = refused ? null : signIn(clientId, redirectUrl, scopes);
						// refused, or the server not reached: the sign-in does not finish
						if(redirect == null) cancel();
						else complete(redirect);
					} catch(RemoteException e) {
						e.printStackTrace();
					}
				}
			}, "Binder:penup").start();
		}

		@Override
		public void complete(String redirectUrl) throws RemoteException {
			for(IPenupAuthCallback callback : callbacks) if(callbacks.remove(callback)) callback.onCompleted(redirectUrl);
		}

		@Override
		public void cancel() throws RemoteException {
			for(IPenupAuthCallback callback : callbacks) if(callbacks.remove(callback)) callback.onCanceled();
		}

		@Override
		public boolean registerCallback(IPenupAuthCallback callback) {
			return callbacks.add(callback);
		}

		@Override
		public boolean unregisterCallback(IPenupAuthCallback callback) {
			return callbacks.remove(callback);
		}
	};

	/**
	 * Makes this the service the SDK's bindService reaches, granting sign-ins until
	 * refuseSignIn(true).
	 */
	public static void install() {
		refused = false;
		Intent intent = new Intent(ACTION).setPackage(PACKAGE);
		IBinder binder = Robolectric.buildService(PenupLoginService.class, intent).create().get().onBind(intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(PACKAGE, PenupLoginService.class.getName()), binder);
	}

	/** Whether the user turns down the sign-ins that follow. */
	public static void refuseSignIn(boolean refuse) {
		refused = refuse;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator;
	}

	/**
	 * The server's redirect for the signed-in account: redirectUrl with the token in its fragment;
	 * null when the server cannot be reached or gives none.
	 */
	private static String signIn(String clientId, String redirectUrl, String scopes) {
		try {
			URL login = new URL(LOGIN_URL + "?client_id=" + URLEncoder.encode(clientId, "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(redirectUrl, "UTF-8") + "&scope=" + URLEncoder.encode(scopes, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) login.openConnection();
			connection.setInstanceFollowRedirects(false);
			try {
				return connection.getHeaderField("Location");
			} finally {
				connection.disconnect();
			}
		} catch(IOException e) {
			return null;
		}
	}
}
