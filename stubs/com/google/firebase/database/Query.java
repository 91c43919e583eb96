// Stand-in for the hosted realtime database (not served here): a location in the tree, optionally filtered by a child's value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    private final String mOrderBy;
    private final boolean mFiltered;
    private final String mEqual;

    Query(FirebaseDatabase database, List<String> path, String orderBy, boolean filtered, String equal) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
        mFiltered = filtered;
        mEqual = equal;
    }

    public Query orderByChild(String path) {
        // Calling this on a query that already has an order or equalTo filter just replaces them
        // in this stub, unlike the library, which throws on a second orderBy call.
        return new Query(mDatabase, mPath, path, false, null);
    }

    /** After orderByChild(k): keeps only the children whose child k equals value. */
    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.once(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.remove(this, listener);
    }

    /** This query's data in the given tree. */
    Object read(Object root) {
        Object node = DataSnapshot.at(root, mPath);
        if (!mFiltered) return node;
        TreeMap<String, Object> kept = new TreeMap<>();
        for (Map.Entry<String, Object> e : DataSnapshot.children(node).entrySet()) {
            if (Objects.equals(DataSnapshot.at(e.getValue(), DataSnapshot.split(mOrderBy)), mEqual)) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    String key() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }
}
