// Stand-in for Firebase Realtime Database: com.google.firebase.database.DatabaseReference (a(String) = child, e() = push, c() = getKey, a(Object) = setValue, f() = removeValue, listener and transaction calls under their short names).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference a(String pathString) {
        return new DatabaseReference(FirebaseDatabase.child(path, pathString));
    }

    public DatabaseReference e() {
        return a(FirebaseDatabase.pushKey());
    }

    public String c() {
        return FirebaseDatabase.key(path);
    }

    public Task<Void> a(Object value) {
        FirebaseDatabase.set(path, value);
        return done();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> u = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) u.put(FirebaseDatabase.child(path, e.getKey()), e.getValue());
        FirebaseDatabase.write(path, u);
        return done();
    }

    public Task<Void> f() {
        FirebaseDatabase.set(path, null);
        return done();
    }

    public ValueEventListener b(ValueEventListener listener) {
        FirebaseDatabase.addListener(path, listener);
        return listener;
    }

    public void a(ValueEventListener listener) {
        FirebaseDatabase.readOnce(path, listener);
    }

    public void c(ValueEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    public ChildEventListener a(ChildEventListener listener) {
        FirebaseDatabase.addListener(path, listener);
        return listener;
    }

    public void b(ChildEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    public void a(Transaction.Handler handler) {
        FirebaseDatabase.runTransaction(path, handler);
    }

    private static Task<Void> done() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
