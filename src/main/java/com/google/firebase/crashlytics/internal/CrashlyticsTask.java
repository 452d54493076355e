package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.ic.app.web.EventDbTask;

import session.SessionController;

import store.EventStore;
import store.EventTask;

import model.SessionHolder;

import database.Executable;

// Acts either as a database task or as a deferred handler, depending on the constructor used.
public final class CrashlyticsTask implements Deferred.DeferredHandler, Executable {
    /**
     * Field meaning depends on the constructor. For execute(), first, second and third hold the
     * controller, ids and holder; for handle(), they hold the two strings and the session data.
     * millis is the offset in one case and the time in the other.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final long millis;

    public CrashlyticsTask(SessionController sessionController, Iterable ids, SessionHolder sessionHolder, long offset) {
        this.first = sessionController;
        this.second = ids;
        this.third = sessionHolder;
        this.millis = offset;
    }

    @Override // database.Executable
    public Object execute() {
        SessionController sessionController = (SessionController) this.first;
        Iterable ids = (Iterable) this.second;
        SessionHolder sessionHolder = (SessionHolder) this.third;
        long offset = this.millis;
        EventStore eventStore = sessionController.store;
        // ids is iterated here and again by formatIds, so it must be re-iterable. With no ids the
        // UPDATE is skipped entirely.
        if (ids.iterator().hasNext()) {
            eventStore.execute(new EventDbTask(3, eventStore, "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventStore.formatIds(ids)));
        }
        // The task gets an absolute value: the offset plus the clock reading, e.g. 5000 + 1000000
        // = 1005000.
        eventStore.execute(new EventTask(offset + sessionController.clock.now(), sessionHolder));
        return null;
    }

    public CrashlyticsTask(String first, String second, long time, StaticSessionData staticSessionData) {
        this.first = first;
        this.second = second;
        this.millis = time;
        this.third = staticSessionData;
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        ((CrashlyticsNativeComponent) provider.get()).prepareNativeSession((String) this.first, (String) this.second, this.millis, (StaticSessionData) this.third);
    }
}
