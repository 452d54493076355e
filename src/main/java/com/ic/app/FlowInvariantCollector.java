/*
 * Serves as a two-argument callback that either forwards a finished web page to the game activity
 * or, for any selector other than 0, acts as one step of a fold over a coroutine context. In the
 * fold, receiver is a SafeCollector, and each element is looked up by its key in collectContext. A
 * job that does not lead back to the collector's job throws at once. Any other mismatch drives the
 * running count to a sentinel.
 */
package com.ic.app;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;

public final class FlowInvariantCollector implements kotlin.jvm.functions.Function2 {
    public final int selector;
    public final Object receiver;

    public FlowInvariantCollector(Object receiver, int selector) {
        this.selector = selector;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.selector) {
            case 0:
                return com.ic.app.X5GameWebViewActivity.onWebPageFinished((com.ic.app.X5GameWebViewActivity) this.receiver, (com.tencent.smtt.sdk.WebView) first, (String) second);
            default:
                int accumulator = (Integer) first;
                CoroutineContext.Element element = (CoroutineContext.Element) second;
                CoroutineContext.Key key = element.getKey();
                CoroutineContext.Element collectorElement = ((SafeCollector) this.receiver).collectContext.get(key);
                // For this key, identity is not required. The emitting job only has to lead to the
                // collector's job through a chain of ScopeCoroutine parents.
                if (key == Job.Key) {
                    Job childJob = (Job) collectorElement;
                    Job elementJob = (Job) element;
                    // Skip scope coroutines up to the job that actually emits
                    while (true) {
                        Job parentJob = null;
                        if (elementJob == null) {
                            break;
                        }
                        // Example: if the emitting job is a ScopeCoroutine whose parent handle
                        // leads to the collector's job, the first pass moves up to that job and
                        // the second pass stops on equality. No exception follows and the count
                        // rises by one. A null parent handle sets the job to null and ends the
                        // walk.
                        if (elementJob == childJob || !(elementJob instanceof ScopeCoroutine)) {
                            break;
                        }
                        ChildHandle parentHandle = ((ScopeCoroutine) elementJob).getParentHandle$kotlinx_coroutines_core();
                        if (parentHandle != null) {
                            parentJob = parentHandle.getParent();
                        }
                        elementJob = parentJob;
                    }
                    if (elementJob != childJob) {
                        throw new IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + elementJob + ", expected child of " + childJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
                    }
                    // When both jobs are null, the walk stops at once and equality holds, but
                    // nothing is counted.
                    if (childJob != null) {
                        accumulator++;
                    }
                } else if (element != collectorElement) {
                    // A different element under the same key makes the result Integer.MIN_VALUE,
                    // and later steps add at most one each, so the result stays far below any real
                    // element count.
                    accumulator = Integer.MIN_VALUE;
                } else {
                    accumulator++;
                }
                return accumulator;
        }
    }
}
