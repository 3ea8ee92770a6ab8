package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * The error type of snapshot events (the in-memory store raises none).
 */
public class FirebaseFirestoreException extends FirebaseException {
}
