// Stand-in for the hosted file storage (not served here): a store of files under the app's files folder.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    final FirebaseApp mApp;
    final File mDir;

    private FirebaseStorage(FirebaseApp app) {
        mApp = app;
        mDir = new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
    }

    /** The default app's storage (files in &lt;filesDir&gt;/firebase-storage/&lt;path&gt;). */
    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new FirebaseStorage(app);
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
