// Stand-in for the hosted sign-in service (not served here): email/password accounts kept in memory per app.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private final FirebaseApp mApp;
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth(FirebaseApp app) {
        mApp = app;
    }

    /** The default app's sign-in service; a new one with no accounts when the default app changed. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new FirebaseAuth(app);
        }
        return sInstance;
    }

    /** Fails for a taken email; otherwise makes the account with a new uid and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (mUsers.containsKey(email)) {
            return failed("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email);
        mUsers.put(email, user);
        mPasswords.put(email, password);
        return signedIn(user);
    }

    /** Fails for an unknown email or a wrong password; otherwise signs the account in. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!mUsers.containsKey(email)) {
            return failed("There is no user record corresponding to this identifier.");
        }
        if (!mPasswords.get(email).equals(password)) {
            return failed("The password is invalid.");
        }
        return signedIn(mUsers.get(email));
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public String getUid() {
        return mCurrentUser == null ? null : mCurrentUser.getUid();
    }

    public void signOut() {
        mCurrentUser = null;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        mCurrentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(() -> user);
        return source.getTask();
    }

    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new Exception(message));
        return source.getTask();
    }
}
