// Stand-in for play-services-auth's GoogleSignInApi (not served here): the sign-in intent opens the local
// stand-in SignInActivity; signing out forgets the local account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    /** Success when the stand-in sign-in screen signed the local account in; null for no data. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        GoogleSignInAccount account = GoogleSignIn.account;
        boolean signedIn = data.getBooleanExtra(SignInActivity.EXTRA_SIGNED_IN, false) && account != null;
        return new GoogleSignInResult(signedIn ? account : null, signedIn ? Status.RESULT_SUCCESS : Status.RESULT_CANCELED);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.account = null;
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
