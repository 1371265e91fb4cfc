// Stand-in for Cloud Firestore: com.google.firebase.firestore.FirebaseFirestore, over an in-memory document store shared by the JVM.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    static final Map<String, Map<String, Object>> documents = new HashMap<>();
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    /** Test hook: forget every stored document. */
    public static void reset() {
        synchronized (documents) {
            documents.clear();
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * Any path is taken here, while Firestore rejects a collection path with an even number of
     * segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
