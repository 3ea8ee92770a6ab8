package com.google.firebase.auth;

/**
 * Stand-in for Firebase phone auth (com.google.firebase:firebase-auth is not served here, and it is a sign-in service).
 * A credential to sign in with.
 */
public abstract class AuthCredential {
}
