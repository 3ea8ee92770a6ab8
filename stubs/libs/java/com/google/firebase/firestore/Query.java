package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * A collection filtered by field equality; get() answers from the in-memory store, and a
 * snapshot listener hears the current result at once and again after every add to the
 * collection, on the main thread.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String path;
    final List<Object[]> filters;

    Query(FirebaseFirestore firestore, String path, List<Object[]> filters) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, value});
        return new Query(firestore, path, more);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Registration registration = new Registration(this, listener);
        synchronized (firestore) {
            firestore.registrations.add(registration);
        }
        registration.fire();
        return registration;
    }

    QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (firestore) {
            for (DocumentSnapshot document : firestore.documents(path)) {
                if (matches(document.data)) {
                    result.add((QueryDocumentSnapshot) document);
                }
            }
        }
        return new QuerySnapshot(result);
    }

    boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            Object value = data.get((String) filter[0]);
            // Compares with Object.equals and lets a missing field match a null filter. Firestore
            // compares numbers by value, so 1 and 1.0 match there, and a document without the
            // field never matches an equality filter.
            if (value == null ? filter[1] != null : !value.equals(filter[1])) {
                return false;
            }
        }
        return true;
    }

    static class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        boolean removed;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void fire() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onEvent(query.snapshot(), null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (query.firestore) {
                query.firestore.registrations.remove(this);
            }
        }
    }
}
