// Stand-in for the hosted realtime database (not served here): one in-memory tree per app, with live listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree is made of leaves (String, Boolean, Long, Double) and TreeMaps of children. A write
 * copies the maps along its path, so a node once read never changes: snapshots keep the data as
 * it was. Listeners are told on the main looper, only when the data they watch really changed.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private final FirebaseApp mApp;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();
    private Object mRoot;

    private FirebaseDatabase(FirebaseApp app) {
        mApp = app;
    }

    /** The default app's database; a new, empty one when the default app changed. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new FirebaseDatabase(app);
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    void write(List<String> path, Object value) {
        mRoot = put(mRoot, path, 0, normalize(value));
        for (Registration r : mRegistrations) {
            deliver(r, false);
        }
    }

    void listen(Query query, Object listener) {
        Registration r = new Registration(query, listener);
        mRegistrations.add(r);
        deliver(r, true);
    }

    void once(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(query.key(), query.read(mRoot));
        mHandler.post(() -> listener.onDataChange(snapshot));
    }

    void remove(Query query, Object listener) {
        mRegistrations.removeIf(r -> r.listener == listener && r.query.mPath.equals(query.mPath));
    }

    /** Posts what changed for this registration since its last delivery (everything when first). */
    private void deliver(Registration r, boolean first) {
        Object before = r.last;
        Object now = r.query.read(mRoot);
        if (!first && Objects.equals(before, now)) return;
        r.last = now;
        if (r.listener instanceof ValueEventListener) {
            DataSnapshot snapshot = new DataSnapshot(r.query.key(), now);
            post(r, () -> ((ValueEventListener) r.listener).onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = (ChildEventListener) r.listener;
        TreeMap<String, Object> old = DataSnapshot.children(before);
        TreeMap<String, Object> cur = DataSnapshot.children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                post(r, () -> listener.onChildRemoved(snapshot));
            }
        }
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            String previous = cur.lowerKey(e.getKey());
            if (!old.containsKey(e.getKey())) {
                post(r, () -> listener.onChildAdded(snapshot, previous));
            } else if (!old.get(e.getKey()).equals(e.getValue())) {
                post(r, () -> listener.onChildChanged(snapshot, previous));
            }
        }
    }

    /** Runs the call later on the main looper, unless the listener was removed by then. */
    private void post(Registration r, Runnable call) {
        mHandler.post(() -> {
            if (mRegistrations.contains(r)) call.run();
        });
    }

    /** Returns a copy of node with value at path (null removes; emptied maps disappear). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Stores whole numbers as Long, others as Double, and maps as trees, like the real service. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        return value;
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
