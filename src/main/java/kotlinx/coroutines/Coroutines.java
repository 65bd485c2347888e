/*
 * Static forwarders from plain Java to the kotlinx coroutine builders in BuildersKt: launch starts
 * a job in a scope, runBlocking blocks the calling thread until its block returns, and withContext
 * runs a block under another context. The $default variants fill in omitted arguments from a bit
 * mask before forwarding.
 */
package kotlinx.coroutines;

public final class Coroutines {
    public static final Job launch(CoroutineScope scope, kotlin.coroutines.CoroutineContext context, CoroutineStart start, kotlin.jvm.functions.Function2<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super kotlin.Unit>, ? extends Object> block) {
        return BuildersKt.launch(scope, context, start, block);
    }

    public static final <T> T runBlocking(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super T>, ? extends Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(context, block);
    }

    public static final <T> Object withContext(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super T>, ? extends Object> block, kotlin.coroutines.Continuation<? super T> cont) {
        // The trailing Continuation and the Object return follow Kotlin's form for suspending
        // functions, so the result may be the suspension marker instead of a T.
        return BuildersKt.withContext(context, block, cont);
    }

    public static Job launch$default(CoroutineScope scope, kotlin.coroutines.CoroutineContext context, CoroutineStart start, kotlin.jvm.functions.Function2 block, int mask, Object obj) {
        // Bit 1 replaces the context with EmptyCoroutineContext and bit 2 replaces start with
        // CoroutineStart.DEFAULT; for example mask 3 ignores both passed values, while mask 0 uses
        // them as given.
        return BuildersKt.launch(scope, (mask & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }

    public static Object runBlocking$default(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2 block, int mask, Object obj) throws InterruptedException {
        // Only bit 1 is checked, because runBlocking has only the context as an optional argument.
        return BuildersKt.runBlocking((mask & 1) != 0 ? kotlin.coroutines.EmptyCoroutineContext.INSTANCE : context, block);
    }
}
