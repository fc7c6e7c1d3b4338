// Stand-in for firebase-auth's FirebaseUser (not served here): the one local user, signed in with the
// Google provider; deleting it signs it out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private static final String UID = "local-user";

    FirebaseUser() {
    }

    public String getUid() {
        return UID;
    }

    public String getDisplayName() {
        return "Local user";
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    /** The Firebase entry first, then the Google provider that signed the user in. */
    public List<? extends UserInfo> getProviderData() {
        return Arrays.asList(this, new UserInfo() {
            @Override
            public String getProviderId() {
                return "google.com";
            }
        });
    }

    public Task<Void> delete() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == this) auth.signOut();
        return Tasks.forResult(null);
    }
}
