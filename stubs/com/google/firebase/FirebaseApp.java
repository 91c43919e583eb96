// Stand-in for the hosted back end's core library (not served here): the default app that holds the app context.
package com.google.firebase;

import android.content.Context;

/**
 * The database, sign-in and storage instances each belong to the default app; a new default app
 * (one per Application, made in its onCreate) gives them fresh, empty instances.
 */
public class FirebaseApp {

    private static FirebaseApp sDefault;
    private final Context mContext;

    private FirebaseApp(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    /** Makes a new default app for this context and returns it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        sDefault = new FirebaseApp(context);
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
