/*
 * Thin static wrappers over JobKt that create a completable job, cancel the job in a context, tie
 * a handle's disposal to a job's completion, and check that a job or context is still active.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

public final class JobHandles {
    public static final CompletableJob job(Job parent) {
        return JobKt.Job(parent);
    }

    public static CompletableJob job$default(Job parent, int mask, Object obj) {
        // Mask bit 1 drops the given parent and passes null, so the new job has no parent.
        return JobKt.Job((mask & 1) != 0 ? null : parent);
    }

    public static final void cancelContext(kotlin.coroutines.CoroutineContext context, CancellationException cause) {
        JobKt.cancel(context, cause);
    }

    public static final DisposableHandle disposeOnCompletion(Job job, DisposableHandle handle) {
        return JobKt.disposeOnCompletion(job, handle);
    }

    public static final void ensureActive(kotlin.coroutines.CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    public static final void ensureActive(Job job) {
        JobKt.ensureActive(job);
    }
}
