// Stand-in for Firebase Auth, a sign-in service that isn't rebuilt here: accounts are held in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes the account and signs the new user in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return new Task<>(new Exception("An account already exists for " + email));
        }
        users.put(email, new FirebaseUser(UUID.randomUUID().toString()));
        passwords.put(email, password);
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email)) {
            return new Task<>(new Exception("No account for " + email));
        }
        if (!passwords.get(email).equals(password)) {
            return new Task<>(new Exception("The password is wrong"));
        }
        // Signs in at once, before any listener runs; in Firebase the sign-in finishes
        // asynchronously after a server call.
        currentUser = users.get(email);
        return new Task<>(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
