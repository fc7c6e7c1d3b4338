// Stand-in for the Google sign-in screen (not served here): it shows nothing, signs in the one local
// account at once and returns RESULT_OK. Opened by Auth.GoogleSignInApi's intent (signs in GoogleSignIn's
// account) and, with EXTRA_FIREBASE, by FirebaseUI's AuthUI intent (signs the local user in to Firebase Auth).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {
    public static final String EXTRA_FIREBASE = "stand_in.sign_in.firebase";
    static final String EXTRA_SIGNED_IN = "stand_in.sign_in.signed_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_FIREBASE, false)) {
            FirebaseAuth.getInstance().signInLocalUser();
        } else {
            GoogleSignIn.account = GoogleSignInAccount.createDefault();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SIGNED_IN, true));
        finish();
    }
}
