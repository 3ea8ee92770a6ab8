package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * Handle to stop a snapshot listener.
 */
public interface ListenerRegistration {
    void remove();
}
