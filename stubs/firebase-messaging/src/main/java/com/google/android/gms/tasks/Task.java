// Stand-in for Google Play services' Task, as the Firebase Cloud Messaging stand-in returns it:
// an already finished result whose listeners run at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** The stand-in's tasks never fail, so the listener is never called. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
