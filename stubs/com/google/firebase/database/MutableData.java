// Stand-in for Firebase Realtime Database: com.google.firebase.database.MutableData.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return FirebaseDatabase.toPlain(value);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
