package com.google.android.gms.tasks;

/** Stand-in for the push service's task listener: told once the task is complete. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
