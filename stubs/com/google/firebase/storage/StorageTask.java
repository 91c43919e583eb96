// Stand-in for the hosted file storage (not served here): a storage Task that also reports progress.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private final List<OnProgressListener<? super ResultT>> mProgressListeners = new ArrayList<>();

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        mProgressListeners.add(listener);
        return this;
    }

    /** Tells the progress listeners (called on the main looper). */
    void progress(ResultT snapshot) {
        for (OnProgressListener<? super ResultT> listener : new ArrayList<>(mProgressListeners)) {
            listener.onProgress(snapshot);
        }
    }
}
