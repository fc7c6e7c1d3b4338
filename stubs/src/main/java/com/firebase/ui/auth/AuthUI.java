// Stand-in for FirebaseUI Auth (not served here): the sign-in intent opens the stand-in sign-in screen,
// which signs the one local user in to Firebase Auth and returns RESULT_OK; signOut undoes that.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AuthUI {
    /** Only the Google provider is offered here. */
    public static final Set<String> SUPPORTED_PROVIDERS = Collections.singleton("google.com");

    private final FirebaseApp app;

    private AuthUI(FirebaseApp app) {
        this.app = app;
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(app);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public final class SignInIntentBuilder {
        private List<IdpConfig> providers;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            this.providers = idpConfigs;
            return this;
        }

        public Intent build() {
            return new Intent(app.getApplicationContext(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_FIREBASE, true);
        }
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }
}
