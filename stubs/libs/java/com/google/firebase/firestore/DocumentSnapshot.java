package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * One stored document: its id and fields.
 */
public class DocumentSnapshot {
    final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public Object get(String field) {
        return data.get(field);
    }
}
