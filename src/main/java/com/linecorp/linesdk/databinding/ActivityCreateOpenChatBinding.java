/*
 * Wraps the create-open-chat activity layout so callers reach its app bar, inner container,
 * progress bar and toolbar through typed fields instead of repeated lookups. A binding comes from
 * inflate, which inflates the layout and passes the root to bind, or from bind alone on a tree
 * already inflated elsewhere. bind resolves every child once and throws on the first one that is
 * absent, so every field of a returned binding is set and never changes.
 */
package com.linecorp.linesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.linesdk.R;

public final class ActivityCreateOpenChatBinding {
    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Kept private and exposed through getRoot and getRootLayout; it is the view that every child
     * was looked up from.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    private ActivityCreateOpenChatBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appbar,
                                          @NonNull ConstraintLayout container, @NonNull ProgressBar progressBar,
                                          @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.container = container;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityCreateOpenChatBinding bind(@NonNull View rootView) {
        // i always holds the ID of the lookup in progress, so the exception at the end names the
        // child that failed; with appbar found but container missing, i is R.id.container when
        // control reaches the throw.
        int i = R.id.appbar;
        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(i);
        if (appBarLayout != null) {
            i = R.id.container;
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(i);
            if (constraintLayout != null) {
                i = R.id.progressBar;
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(i);
                if (progressBar != null) {
                    i = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) rootView.findViewById(i);
                    if (toolbar != null) {
                        // The root itself must be a ConstraintLayout, so any other root type makes
                        // this cast throw ClassCastException even when all four children were
                        // found.
                        return new ActivityCreateOpenChatBinding((ConstraintLayout) rootView, appBarLayout,
                                constraintLayout, progressBar, toolbar);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static ActivityCreateOpenChatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreateOpenChatBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                       boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // while the insertion is left to the step below; parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_create_open_chat, parent, false);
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
    public ConstraintLayout getRootLayout() {
        return rootView;
    }
}
