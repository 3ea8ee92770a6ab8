package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * add() stores a copy of the fields under a new id and tells the listeners whose query the new
 * document matches.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<Object[]>());
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        List<Registration> toTell = new ArrayList<>();
        String id;
        synchronized (firestore) {
            id = "doc" + firestore.nextId++;
            firestore.documents(path).add(new QueryDocumentSnapshot(id, new HashMap<>(data)));
            for (Registration registration : firestore.registrations) {
                if (registration.query.path.equals(path) && registration.query.matches(data)) {
                    toTell.add(registration);
                }
            }
        }
        for (Registration registration : toTell) {
            registration.fire();
        }
        return Tasks.forResult(new DocumentReference(id));
    }
}
