// Stand-in for FirebaseUI Auth's IdpResponse (not served here): the response of the stand-in sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public final class IdpResponse {
    private IdpResponse() {
    }

    /** Null when the screen returned no data, as for a cancelled sign-in. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null : new IdpResponse();
    }
}
