package com.cynero.truk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/** Test data: members made through the sign-in stand-in and stored the way the app stores them. */
final class Members {
    static final String PASSWORD = "rahasia1";

    /** Adds a member (email name@truk.test) and returns the uid; nobody is left signed in. */
    static String add(String name, String polnum, String status, String marker) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(name + "@truk.test", PASSWORD);
        String uid = auth.getUid();
        auth.signOut();
        Map<String, Object> user = new HashMap<>();
        user.put("polnum", polnum);
        user.put("name", name);
        user.put("nra", "NRA-" + name);
        user.put("regional", "Bandung, Jawa Barat");
        user.put("phone", "08123456789");
        user.put("photo", "na");
        user.put("status", status);
        user.put("statusKendaraan", marker);
        user.put("uid", uid);
        Map<String, Object> location = new HashMap<>(user);
        location.put("lat", "-6.9");
        location.put("Long", "107.6");
        location.put("bearing", "45");
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.getReference("users").child(uid).setValue(user);
        db.getReference("location").child(uid).setValue(location);
        Map<String, Object> statuses = new HashMap<>();
        statuses.put("statusKendaraan", marker);
        statuses.put("nra", "NRA-" + name);
        statuses.put("name", name);
        db.getReference("statuses").child(uid).setValue(statuses);
        return uid;
    }

    /** The value stored at path (a Map for an inner node), read as the app reads it. */
    static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Runs what the app posted to the main looper (every database, sign-in and task callback). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn(String name) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(name + "@truk.test", PASSWORD);
    }
}
