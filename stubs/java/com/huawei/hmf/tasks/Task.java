// Stand-in for Huawei HMF's Task (com.huawei.hmf.tasks): a result set once; listeners run on the main looper.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike HMF, whose Task is abstract and is completed through a TaskCompletionSource, this stub is
 * concrete and is completed by its own setResult and setException.
 */
public class Task<T> {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<T>> ok = new ArrayList<>();
    private final List<OnFailureListener> fail = new ArrayList<>();

    public synchronized boolean isComplete() { return complete; }

    public synchronized boolean isSuccessful() { return complete && exception == null; }

    public synchronized T getResult() { return result; }

    public synchronized Exception getException() { return exception; }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<T> l) {
        if (complete) { if (exception == null) main.post(() -> l.onSuccess(result)); } else ok.add(l);
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener l) {
        if (complete) { if (exception != null) main.post(() -> l.onFailure(exception)); } else fail.add(l);
        return this;
    }

    public synchronized void setResult(T r) {
        if (complete) return;
        complete = true;
        result = r;
        for (OnSuccessListener<T> l : ok) main.post(() -> l.onSuccess(r));
    }

    public synchronized void setException(Exception e) {
        if (complete) return;
        complete = true;
        exception = e;
        for (OnFailureListener l : fail) main.post(() -> l.onFailure(e));
    }
}
