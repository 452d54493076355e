package com.google.android.gms.internal.auth;

/** Marks a list that stores primitives without boxing them. */
interface PrimitiveNonBoxingCollection {
}
