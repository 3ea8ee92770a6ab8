package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * The reference handed back by add().
 */
public class DocumentReference {
    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
