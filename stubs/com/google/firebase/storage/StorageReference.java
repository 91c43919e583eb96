// Stand-in for the hosted file storage (not served here): a path in the store.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(mStorage, mPath.isEmpty() ? path : mPath + "/" + path);
    }

    /** Copies the file's bytes (read through the app's ContentResolver) to this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(mStorage.mApp.getApplicationContext(), uri, file());
    }

    /** A file:// Uri of the stored copy; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + mPath));
        }
        return source.getTask();
    }

    private File file() {
        return new File(mStorage.mDir, mPath);
    }
}
