/*
 * Each call builds a fresh AccountInfo for the given context and delegates to it, keeping no state
 * here.
 */
package com.dalvetec.infinitestudio.account;

import android.content.Context;

/**
 * Sign-in state of the account kept by AccountInfo.
 */
public class UserFunctions {

	public boolean isUserLoggedIn(Context context) {
		return new AccountInfo(context).isUserLoggedIn();
	}

	public void logoutUser(Context context) {
		new AccountInfo(context).logout();
	}

}
