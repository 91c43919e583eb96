// Stand-in for the hosted file storage (not served here): copies a picked file into the store.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The copy runs posted on the main looper, into a file kept aside. The progress listeners get one
 * event per chunk copied; only then is the copy stored under its path and the task succeeds, as the
 * hosted object exists only once its upload is done. A Uri that cannot be read fails the task with
 * the exception.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Context context, Uri uri, File target) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Long> copied = new ArrayList<>();
            File part = new File(target.getPath() + ".part");
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        copied.add(done += n);
                    }
                }
            } catch (Exception e) {
                part.delete();
                complete(null, e);
                return;
            }
            if (copied.isEmpty()) copied.add(0L);
            long total = part.length();
            for (long done : copied) {
                progress(new TaskSnapshot(done, total));
            }
            part.renameTo(target);
            complete(new TaskSnapshot(total, total), null);
        });
    }

    public class TaskSnapshot {

        private final long mBytesTransferred;
        private final long mTotalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytesTransferred = bytesTransferred;
            mTotalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytesTransferred;
        }

        public long getTotalByteCount() {
            return mTotalByteCount;
        }
    }
}
