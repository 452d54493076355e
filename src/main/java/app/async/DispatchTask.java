/*
 * A single Runnable that carries out one of several small deferred actions, chosen by kind, on the
 * two operands held in first and second, whose types depend on that kind. Run casts the operands
 * and performs the action; toString gives a custom description only for kind 0. Kind 6 overwrites
 * first with each task it pulls, so it is the only kind whose state changes while running. Any
 * kind outside 0 to 8 falls through to the default branch, which stops an activity by reflection.
 */
package app.async;

import android.animation.ValueAnimator;
import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import app.TwoSlotHolder;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.core.view.WindowInsetsAnimationCompat;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import dispatch.DispatchSupport;
import dispatch.LimitedRunner;

import fonts.TypefaceRequest;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;

import recreation.RecreateCallback;
import recreation.RecreateHelper;

import viewsupport.ViewUtils;

/** Runnable whose work is chosen by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch in run and toString; every value other than 0 to 8 takes the default
     * branch.
     */
    public final int kind;
    /**
     * Not final because kind 6 replaces it with each next task it runs.
     */
    public Object first;
    public final Object second;

    /**
     * Always kind 3: running it prepares the view and then starts the animator.
     */
    public DispatchTask(View view, WindowInsetsAnimationCompat viewAnimation, WindowInsetsAnimationCompat.BoundsCompat options, ValueAnimator valueAnimator) {
        this.kind = 3;
        this.first = view;
        this.second = valueAnimator;
    }

    public DispatchTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                ToStringHelper helper = new ToStringHelper(DispatchTask.class.getSimpleName());
                TwoSlotHolder entry = new TwoSlotHolder(26, false);
                // Append the callback as the next value entry.
                ((TwoSlotHolder) helper.last).second = entry;
                helper.last = entry;
                // The callback goes into the description; the future in first is left out.
                entry.first = (AsyncCallback) this.second;
                return helper.toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Object result;
                try {
                    // Each catch ends with break, so onSuccess runs only after a result was
                    // obtained. An ExecutionException is reported by its cause, while a
                    // RuntimeException or Error is passed on as it is. An exception thrown by
                    // onSuccess itself is not caught here.
                    result = FutureResults.getDone((Future) this.first);
                } catch (ExecutionException e) {
                    ((AsyncCallback) this.second).onFailure(e.getCause());
                    break;
                } catch (RuntimeException e) {
                    ((AsyncCallback) this.second).onFailure(e);
                    break;
                } catch (Error e) {
                    ((AsyncCallback) this.second).onFailure(e);
                    break;
                }
                ((AsyncCallback) this.second).onSuccess(result);
                break;
            case 1:
                ResourcesCompat.FontCallback target = ((TypefaceRequest) this.first).target;
                // With no target there is nothing to notify, and the typeface is dropped.
                if (target != null) {
                    target.onFontRetrieved((Typeface) this.second);
                }
                break;
            case 2:
                ((Consumer) this.first).accept(this.second);
                break;
            case 3:
                ViewUtils.prepare((View) this.first);
                ((ValueAnimator) this.second).start();
                break;
            case 4:
                ((CancellableContinuation) this.second).resumeUndispatched((CoroutineDispatcher) this.first, Unit.INSTANCE);
                break;
            case 5:
                // The behavior's own step for the child is internal to material; laying the child
                // out again runs the behavior's onLayoutChild, which places it for its state.
                ((View) this.first).requestLayout();
                break;
            case 6:
                // Runs queued tasks; after 16 in a row it hands itself back to the dispatcher when it can.
                int count = 0;
                LimitedRunner runner = (LimitedRunner) this.second;
                do {
                    try {
                        ((Runnable) this.first).run();
                    } catch (Throwable throwable) {
                        // A failing task is reported with an empty context, and the loop goes on
                        // to the next task.
                        CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, throwable);
                    }
                    Runnable next = runner.nextTask();
                    // An empty queue ends the run without handing this task back to the
                    // dispatcher.
                    if (next == null) {
                        return;
                    }
                    this.first = next;
                } while (++count < 16 || !DispatchSupport.canDispatch(runner.dispatcher, runner));
                // The same object is dispatched again, so the next run starts with the task stored
                // in first.
                DispatchSupport.dispatch(runner.dispatcher, runner, this);
                break;
            case 7:
                ((RecreateCallback) this.first).target = this.second;
                break;
            case 8:
                ((Application) this.first).unregisterActivityLifecycleCallbacks((RecreateCallback) this.second);
                break;
            default:
                try {
                    // The three-argument overload, which also passes a reason string, is preferred
                    // when it was found; otherwise the two-argument one is used.
                    Method method = RecreateHelper.performStopActivity3ParamsMethod;
                    if (method != null) {
                        method.invoke(this.first, this.second, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreateHelper.performStopActivity2ParamsMethod.invoke(this.first, this.second, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; its subclasses and other messages are dropped. Exceptions thrown
                    // inside the invoked method arrive wrapped in InvocationTargetException and
                    // are logged below.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }
                break;
        }
    }

    /**
     * Takes second before first, which is the reverse of the three-argument constructor.
     */
    public DispatchTask(int kind, Object second, Object first, boolean reversed) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }
}
