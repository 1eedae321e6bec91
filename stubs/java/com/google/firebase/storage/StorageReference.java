package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A path in the stand-in store (see FirebaseStorage); each call works on the file at that path
 * off the main thread.
 */
public class StorageReference {
    private static final Executor IO = Executors.newSingleThreadExecutor();

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * Firebase returns an UploadTask instead.
     */
    public Task<Void> putBytes(final byte[] bytes) {
        return Tasks.call(IO, () -> {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return null;
        });
    }

    /**
     * The address of the stored file; fails when nothing is stored at this path.
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(IO, () -> {
            if (!file.isFile()) throw new FileNotFoundException(file.getPath());
            return Uri.fromFile(file);
        });
    }

    public Task<Void> delete() {
        return Tasks.call(IO, () -> {
            // Failures here are FileNotFoundException; Firebase raises a StorageException.
            if (!file.delete()) throw new FileNotFoundException(file.getPath());
            return null;
        });
    }
}
