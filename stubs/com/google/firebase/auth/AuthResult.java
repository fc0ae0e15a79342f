// Stand-in for Firebase Auth's result of a sign-in, which no caller reads.
package com.google.firebase.auth;

public interface AuthResult {
}
