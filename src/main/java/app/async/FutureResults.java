package app.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureResults {

    private FutureResults() {
    }

    /**
     * Result of a future that has already completed, waiting through interrupts. A future not yet
     * done throws IllegalStateException; a failed one throws ExecutionException, a cancelled one
     * CancellationException.
     */
    public static Object getDone(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
