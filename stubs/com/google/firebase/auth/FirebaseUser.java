// Stand-in for the hosted sign-in service (not served here): a signed-up account.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String mUid;
    private final String mEmail;

    FirebaseUser(String uid, String email) {
        mUid = uid;
        mEmail = email;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }
}
