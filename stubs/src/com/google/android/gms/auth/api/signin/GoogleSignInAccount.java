/*
 * Stand-in for Google sign-in's account (play-services-auth), which is not rebuilt: the email is
 * the account's name and the display name is the email's local part.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
    }
}
