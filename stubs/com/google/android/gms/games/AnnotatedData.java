// Stand-in for Play Games: com.google.android.gms.games.AnnotatedData (a result holder).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
