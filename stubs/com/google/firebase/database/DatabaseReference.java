// Stand-in for the hosted realtime database (not served here): a path in the tree that can be written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    /** A reference below this one; the path may hold several '/'-separated keys. */
    public DatabaseReference child(String path) {
        List<String> full = new ArrayList<>(mPath);
        full.addAll(DataSnapshot.split(path));
        return new DatabaseReference(mDatabase, full);
    }

    /** Stores value here (String, Boolean, number or Map; null removes) and tells the listeners. */
    public Task<Void> setValue(Object value) {
        mDatabase.write(mPath, value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
