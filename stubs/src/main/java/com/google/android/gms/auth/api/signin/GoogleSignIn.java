// Stand-in for play-services-auth's GoogleSignIn (not served here): the last signed-in account is the one
// local account that the stand-in SignInActivity signs in, kept for the life of the process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }
}
