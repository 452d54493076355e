/*
 * Binds the authentication activity layout, whose only tracked view is its FrameLayout root.
 * inflate inflates the layout and passes the root to bind, which casts it and wraps it without
 * looking up any children.
 */
package com.linecorp.linesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.R;

public final class LinesdkActivityLineauthenticationBinding {
    @NonNull
    private final FrameLayout rootView;

    private LinesdkActivityLineauthenticationBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static LinesdkActivityLineauthenticationBinding bind(@NonNull View rootView) {
        // A null root throws NullPointerException with the message "rootView", and a root that is
        // not a FrameLayout makes the cast throw ClassCastException.
        if (rootView != null) {
            return new LinesdkActivityLineauthenticationBinding((FrameLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static LinesdkActivityLineauthenticationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinesdkActivityLineauthenticationBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                                   boolean attachToParent) {
        // parent supplies layout params during inflation; the root is attached only by the addView
        // below, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.linesdk_activity_lineauthentication, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public FrameLayout getRootLayout() {
        return rootView;
    }
}
