package kotlinx.coroutines;

/**
 * Static entry points that only forward their arguments; nothing is checked here, so null or
 * invalid values pass straight to the delegate.
 */
public final class Coroutines {
    public static final o1 launch(i0 launch, kotlin.w.g context, k0 start, kotlin.y.c.p<? super i0, ? super kotlin.w.d_2<? super kotlin.s>, ? extends Object> block) {
        return i.a(launch, context, start, block);
    }

    public static final <T> T runBlocking(kotlin.w.g context, kotlin.y.c.p<? super i0, ? super kotlin.w.d_2<? super T>, ? extends Object> block) throws InterruptedException {
        return h.a(context, block);
    }

    public static final <T> Object withContext(kotlin.w.g context, kotlin.y.c.p<? super i0, ? super kotlin.w.d_2<? super T>, ? extends Object> block, kotlin.w.d_2<? super T> cont) {
        return i.c(context, block, cont);
    }

    public static o1 launch$default(i0 launch, kotlin.w.g context, k0 start, kotlin.y.c.p block, int mask, Object obj) {
        return i.b(launch, context, start, block, mask, obj);
    }

    /**
     * Declares InterruptedException like runBlocking, so callers handle it for both forms.
     */
    public static Object runBlocking$default(kotlin.w.g context, kotlin.y.c.p block, int mask, Object obj) throws InterruptedException {
        return h.b(context, block, mask, obj);
    }
}
