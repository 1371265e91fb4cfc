// Stand-in for Firebase Realtime Database: com.google.firebase.database.MutableData (b() = getValue, a(Object) = setValue).
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object b() {
        return FirebaseDatabase.toPlain(value);
    }

    public void a(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
