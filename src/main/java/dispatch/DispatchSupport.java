package dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatchSupport {

    private DispatchSupport() {
    }

    /** Whether work for context must go through dispatcher rather than run in place. */
    public static boolean canDispatch(CoroutineDispatcher dispatcher, CoroutineContext context) {
        return dispatcher.isDispatchNeeded(context);
    }

    public static void dispatch(CoroutineDispatcher dispatcher, CoroutineContext context, Runnable task) {
        dispatcher.dispatch(context, task);
    }
}
