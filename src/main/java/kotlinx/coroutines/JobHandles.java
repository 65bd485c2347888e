package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

/**
 * Every method only forwards its arguments; results and exceptions pass through unchanged, so
 * behaviour changes belong in the delegate.
 */
public final class JobHandles {
    public static final CompletableJob handle(Job handle) {
        return JobKt.Job(handle);
    }

    public static CompletableJob handle$default(Job handle, int i, Object obj) {
        return JobKt.Job((i & 1) != 0 ? null : handle);
    }

    public static final void cancelContext(kotlin.coroutines.CoroutineContext cancelContext, CancellationException cause) {
        JobKt.cancel(cancelContext, cause);
    }

    public static final DisposableHandle attach(Job attach, DisposableHandle handle) {
        return JobKt.disposeOnCompletion(attach, handle);
    }

    public static final void ensureActive(kotlin.coroutines.CoroutineContext ensureActive) {
        JobKt.ensureActive(ensureActive);
    }

    public static final void cancel(Job cancel) {
        JobKt.ensureActive(cancel);
    }
}
