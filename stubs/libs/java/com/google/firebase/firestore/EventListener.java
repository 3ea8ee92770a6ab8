package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * Hears snapshot events.
 */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
