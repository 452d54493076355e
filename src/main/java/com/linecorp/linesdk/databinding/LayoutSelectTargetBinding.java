/*
 * Binds the select-target layout, holding its empty-state text view, recycler view and search
 * view. inflate inflates the layout and hands the root to bind, which looks up the three children
 * in order and throws on the first that is missing. A returned binding therefore has all fields
 * set, and its root must be a ConstraintLayout.
 */
package com.linecorp.linesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linesdk.R;

public final class LayoutSelectTargetBinding {
    @NonNull
    public final AppCompatTextView emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SearchView searchView;

    private LayoutSelectTargetBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull AppCompatTextView emptyView,
                                      @NonNull RecyclerView recyclerView,
                                      @NonNull SearchView searchView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.searchView = searchView;
    }

    @NonNull
    public static LayoutSelectTargetBinding bind(@NonNull View rootView) {
        // i tracks the ID being looked up, so the exception at the end names the first missing
        // child; with emptyView and recyclerView found but searchView missing, the message carries
        // the name of R.id.searchView.
        int i = R.id.emptyView;
        AppCompatTextView appCompatTextView = (AppCompatTextView) rootView.findViewById(i);
        if (appCompatTextView != null) {
            i = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(i);
            if (recyclerView != null) {
                i = R.id.searchView;
                SearchView searchView = (SearchView) rootView.findViewById(i);
                if (searchView != null) {
                    // The cast requires the root to be a ConstraintLayout and throws
                    // ClassCastException otherwise.
                    return new LayoutSelectTargetBinding((ConstraintLayout) rootView,
                            appCompatTextView,
                            recyclerView, searchView);
                }
            }
        }
        // getResourceName maps i to a readable name so the message shows which child is missing,
        // not just a number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static LayoutSelectTargetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSelectTargetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                    boolean attachToParent) {
        // Inflating with attachToRoot false and then adding manually gives the root layout params
        // from parent but attaches only when asked; parent must be non-null if attachToParent is
        // true.
        View root = inflater.inflate(R.layout.layout_select_target, parent, false);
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
