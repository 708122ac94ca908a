// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks), which the ML Kit
// image labeller returns. Only the members the project's FirebaseDetector calls: success and
// failure listeners, which run on the main thread as the real library's default does.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    @NonNull
    public abstract Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener);

    @NonNull
    public abstract Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener);
}
