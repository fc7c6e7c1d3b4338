// Stand-in for firebase-auth (not served here): one local user, signed in by the stand-in sign-in screen
// that FirebaseUI's AuthUI intent opens, and signed out again by AuthUI.signOut or FirebaseUser.delete.
// The sign-in lasts for the life of the process.
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Used by the stand-in sign-in screen: signs in the one local user, as a Google sign-in would. */
    public void signInLocalUser() {
        currentUser = new FirebaseUser();
    }
}
