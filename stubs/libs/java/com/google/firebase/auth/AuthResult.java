package com.google.firebase.auth;

/**
 * Stand-in for Firebase phone auth (com.google.firebase:firebase-auth is not served here, and it is a sign-in service).
 * The result of a sign-in (the app reads nothing from it).
 */
public interface AuthResult {
}
