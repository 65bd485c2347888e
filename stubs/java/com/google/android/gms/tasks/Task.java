// Stand-in for Google Play services Tasks (not served here): a result that completes once, through
// TaskCompletionSource or Tasks; listeners are posted to the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Task<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Runnable> waiting = new ArrayList<>();
    private T result;
    private Exception exception;

    synchronized void complete(T result, Exception exception) {
        if (done.getCount() == 0) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
        this.exception = exception;
        done.countDown();
        for (Runnable r : waiting) {
            post(r);
        }
        waiting.clear();
    }

    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return done.await(timeout, unit);
    }

    Exception getException() {
        return exception;
    }

    public T getResult() {
        if (done.getCount() != 0) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A plain RuntimeException, where the real Task throws RuntimeExecutionException
            // wrapping the cause.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The activity is ignored, so the listener is never removed; the real Task drops
        // activity-scoped listeners when the activity stops.
        whenDone(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        whenDone(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    private synchronized void whenDone(Runnable r) {
        if (done.getCount() == 0) {
            post(r);
        } else {
            waiting.add(r);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
