// Stand-in for Cloud Firestore: com.google.firebase.firestore.DocumentSnapshot (a() = exists, a(String) = getString).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean a() {
        return data != null;
    }

    public String a(String field) {
        return data == null ? null : (String) data.get(field);
    }
}
