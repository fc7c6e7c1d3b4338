// Stand-in for firebase-auth's UserInfo (not served here).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
