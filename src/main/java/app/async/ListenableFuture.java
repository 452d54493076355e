/*
 * A Future that also accepts listener Runnables, each paired with an Executor.
 */
package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {
    void addListener(Runnable runnable, Executor executor);
}
