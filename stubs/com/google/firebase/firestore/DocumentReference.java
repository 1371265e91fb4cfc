// Stand-in for Cloud Firestore: com.google.firebase.firestore.DocumentReference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (FirebaseFirestore.documents) {
            // A non-Map argument throws here, whereas Firestore also accepts custom objects.
            FirebaseFirestore.documents.put(path, new HashMap<>((Map<String, Object>) data));
        }
        Task<Void> task = new Task<>();
        // The task completes at once, without contacting a server.
        task.setResult(null);
        return task;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (FirebaseFirestore.documents) {
            data = FirebaseFirestore.documents.get(path);
            if (data != null) data = new HashMap<>(data);
        }
        Task<DocumentSnapshot> task = new Task<>();
        task.setResult(new DocumentSnapshot(data));
        return task;
    }
}
