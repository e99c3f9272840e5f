/*
 * Stand-in for Google sign-in (play-services-auth), which is not rebuilt: the signed-in account is
 * the device's first Google account in Android's AccountManager, or none.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length == 0 ? null : new GoogleSignInAccount(accounts[0].name);
    }
}
