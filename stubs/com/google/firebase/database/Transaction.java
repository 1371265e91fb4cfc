// Stand-in for Firebase Realtime Database: com.google.firebase.database.Transaction.
package com.google.firebase.database;

public class Transaction {
    private Transaction() {
    }

    public static Result success(MutableData data) {
        return new Result(true, data.value);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object value;

        private Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }
    }
}
