// Stand-in for firebase-storage (not served here): a small working replacement that keeps each object as a
// file under the app's files dir (firebase-storage/<path>), taken from the default FirebaseApp, or under the
// folder that the system property firebase.storage.dir names. Its tasks are real play-services-tasks Tasks.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File root;
    private long maxOperationRetryTimeMillis = 120000;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            // a bucket that the host names (firebase.storage.dir) outlives the app's data, as the cloud's does
            String bucket = System.getProperty("firebase.storage.dir");
            instance = new FirebaseStorage(bucket != null ? new File(bucket)
                    : new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Kept for the callers; local files need no retries. */
    public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) {
        this.maxOperationRetryTimeMillis = maxTransferRetryMillis;
    }
}
