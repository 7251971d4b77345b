// Stand-in for Google Play services' Task (play-services-tasks is not served): a task that is already done,
// successful, and calls a completion listener at once.
package com.google.android.gms.tasks;

public class Task<T> {
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }
}
