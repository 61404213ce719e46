// Stand-in for Google Play services' Tasks API (Task): the outcome of work that ends later, once,
// with a result or an exception. Listeners run on the main looper, each once, after the task is
// complete (posted at once when it already is); a listener bound to an activity is dropped if that
// activity is destroyed by then. Tasks are made and completed through TaskCompletionSource.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(null, listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return listen(activity, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return listen(activity, () -> {
            Exception e = getException();
            if (e != null) listener.onFailure(e);
        });
    }

    void complete(TResult result, Exception exception) {
        List<Runnable> due;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
            due = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable run : due) main.post(run);
    }

    private Task<TResult> listen(Activity activity, Runnable call) {
        Runnable run = () -> {
            if (activity == null || !activity.isDestroyed()) call.run();
        };
        synchronized (this) {
            if (!complete) {
                waiting.add(run);
                return this;
            }
        }
        main.post(run);
        return this;
    }
}
