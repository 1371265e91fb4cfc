// Stand-in for Firebase Realtime Database: com.google.firebase.database.DatabaseReference.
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

    /**
     * Path characters are not checked here, while Firebase throws DatabaseException for '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.child(path, pathString));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.set(path, value);
        return done();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> u = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) u.put(FirebaseDatabase.child(path, e.getKey()), e.getValue());
        FirebaseDatabase.write(path, u);
        return done();
    }

    public Task<Void> removeValue() {
        FirebaseDatabase.set(path, null);
        return done();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addListener(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.readOnce(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.removeListener(path, listener);
    }

    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.runTransaction(path, handler);
    }

    /**
     * Writes are applied before this returns, so the task is already successful, while Firebase
     * completes it once the server confirms the write.
     */
    private static Task<Void> done() {
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
