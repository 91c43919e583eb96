// Stand-in for the play-services tasks library (not served here): a result that completes once and tells its listeners.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completed through {@link TaskCompletionSource} (or a subclass calling {@link #complete}).
 * Listeners always run posted on the main looper, also when added after completion.
 */
public abstract class Task<TResult> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    public boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public TResult getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (mComplete) {
            mHandler.post(() -> listener.onComplete(this));
        } else {
            mListeners.add(listener);
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) listener.onSuccess(task.getResult());
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (!task.isSuccessful()) listener.onFailure(task.getException());
        });
    }

    /** Completes the task once (later calls are ignored) and posts its waiting listeners. */
    protected void complete(TResult result, Exception exception) {
        if (mComplete) return;
        mComplete = true;
        mResult = result;
        mException = exception;
        for (OnCompleteListener<TResult> listener : mListeners) {
            mHandler.post(() -> listener.onComplete(this));
        }
        mListeners.clear();
    }
}
