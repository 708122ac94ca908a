// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (Google Play services tasks): the
// producer side of a Task, used by the ML Kit labeller stand-in. A Task completes once, with a
// result or an exception; each listener is called once on the main thread, also when it is added
// after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    @NonNull
    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Only throwing setters here; the Play services class also has trySetResult and
     * trySetException, which return false on a completed task.
     */
    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(@NonNull Exception e) {
        task.complete(null, e);
    }

    private static class TaskImpl<TResult> extends Task<TResult> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
        private final List<OnFailureListener> failureListeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            for (OnSuccessListener<? super TResult> l : successListeners) {
                dispatchSuccess(l);
            }
            for (OnFailureListener l : failureListeners) {
                dispatchFailure(l);
            }
            successListeners.clear();
            failureListeners.clear();
        }

        @NonNull
        @Override
        public synchronized Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
            if (complete) {
                dispatchSuccess(listener);
            } else {
                successListeners.add(listener);
            }
            return this;
        }

        @NonNull
        @Override
        public synchronized Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
            if (complete) {
                dispatchFailure(listener);
            } else {
                failureListeners.add(listener);
            }
            return this;
        }

        private void dispatchSuccess(OnSuccessListener<? super TResult> l) {
            if (exception == null) {
                final TResult r = result;
                mainHandler.post(() -> l.onSuccess(r));
            }
        }

        private void dispatchFailure(OnFailureListener l) {
            if (exception != null) {
                final Exception e = exception;
                mainHandler.post(() -> l.onFailure(e));
            }
        }
    }
}
