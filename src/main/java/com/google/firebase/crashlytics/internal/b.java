package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.ic.app.web.EventDbTask;

import session.SessionController;

import store.EventStore;
import store.EventTask;

import model.SessionHolder;

import database.DatabaseFunction;

// Acts either as a database task or as a deferred handler, depending on the constructor used.
public final class b implements Deferred.DeferredHandler, DatabaseFunction {
    /**
     * Field meaning depends on the constructor. For execute(), b, c and d hold the controller, ids
     * and holder; for handle(), they hold the two strings and the session data. a is the offset in
     * one case and the time in the other.
     */
    public final Object b;
    public final Object c;
    public final Object d;
    public final long a;

    public b(SessionController sessionController, Iterable ids, SessionHolder sessionHolder, long offset) {
        this.b = sessionController;
        this.c = ids;
        this.d = sessionHolder;
        this.a = offset;
    }

    @Override // database.DatabaseFunction
    public Object execute() {
        SessionController sessionController = (SessionController) this.b;
        Iterable ids = (Iterable) this.c;
        SessionHolder sessionHolder = (SessionHolder) this.d;
        long offset = this.a;
        EventStore eventStore = (EventStore) sessionController.store;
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

    public b(String first, String second, long time, StaticSessionData staticSessionData) {
        this.b = first;
        this.c = second;
        this.a = time;
        this.d = staticSessionData;
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        ((CrashlyticsNativeComponent) provider.get()).prepareNativeSession((String) this.b, (String) this.c, this.a, (StaticSessionData) this.d);
    }
}
