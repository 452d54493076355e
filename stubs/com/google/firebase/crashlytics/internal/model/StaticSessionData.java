// Stand-in for Firebase Crashlytics com.google.firebase.crashlytics.internal.model.StaticSessionData (the type only; nothing reads its fields).
package com.google.firebase.crashlytics.internal.model;

public abstract class StaticSessionData {
}
