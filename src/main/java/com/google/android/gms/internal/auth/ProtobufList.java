package com.google.android.gms.internal.auth;

import java.util.List;

/** A list that can hand out a mutable copy of itself. */
interface ProtobufList extends List {

    /** A mutable copy holding the same elements, with the given capacity. */
    ProtobufList mutableCopyWithCapacity(int capacity);
}
