package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for the cloud file store (served by no registry here): a small working replacement that
 * keeps the files on this machine, under the folder named by the system property
 * "storage.root" (by default cloud-storage in the temporary folder).
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String folder = System.getProperty("storage.root",
                    new File(System.getProperty("java.io.tmpdir"), "cloud-storage").getPath());
            instance = new FirebaseStorage(new File(folder));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
