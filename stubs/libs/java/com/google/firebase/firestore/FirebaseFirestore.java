package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * A working in-memory store for this process: collections of documents (field maps) with
 * generated ids; queries and snapshot listeners over them. The members the app calls only.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    final Map<String, List<DocumentSnapshot>> collections = new HashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    int nextId = 1;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized List<DocumentSnapshot> documents(String path) {
        List<DocumentSnapshot> documents = collections.get(path);
        if (documents == null) {
            documents = new ArrayList<>();
            collections.put(path, documents);
        }
        return documents;
    }
}
