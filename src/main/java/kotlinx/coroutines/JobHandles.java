package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

/**
 * Every method only forwards its arguments; results and exceptions pass through unchanged, so
 * behaviour changes belong in the delegate.
 */
public final class JobHandles {
    public static final t handle(o1 handle) {
        return s1.a(handle);
    }

    public static t handle$default(o1 handle, int i, Object obj) {
        return s1.b(handle, i, obj);
    }

    public static final void cancelContext(kotlin.w.g cancelContext, CancellationException cause) {
        s1.c(cancelContext, cause);
    }

    public static final x0 attach(o1 attach, x0 handle) {
        return s1.d(attach, handle);
    }

    public static final void ensureActive(kotlin.w.g ensureActive) {
        s1.e(ensureActive);
    }

    public static final void cancel(o1 cancel) {
        s1.f(cancel);
    }
}
