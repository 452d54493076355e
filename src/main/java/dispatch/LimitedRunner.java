package dispatch;

import app.async.DispatchTask;

import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Runs tasks on dispatcher with at most parallelism of them at a time. Each worker is a
 * DispatchTask of kind 6 that keeps taking queued tasks until nextTask returns null.
 */
public final class LimitedRunner extends CoroutineDispatcher {
    public final CoroutineDispatcher dispatcher;
    private final int parallelism;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final Object workerLock = new Object();
    private int runningWorkers;

    public LimitedRunner(CoroutineDispatcher dispatcher, int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        queue.add(block);
        synchronized (workerLock) {
            if (runningWorkers >= parallelism) {
                return;
            }
            runningWorkers++;
        }
        Runnable task = nextTask();
        if (task != null) {
            DispatchSupport.dispatch(dispatcher, this, new DispatchTask(6, task, this));
        }
    }

    /**
     * The next queued task; with the queue empty the calling worker gives up its place and gets
     * null.
     */
    public Runnable nextTask() {
        while (true) {
            Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            synchronized (workerLock) {
                runningWorkers--;
                if (queue.isEmpty()) {
                    return null;
                }
                runningWorkers++;
            }
        }
    }
}
