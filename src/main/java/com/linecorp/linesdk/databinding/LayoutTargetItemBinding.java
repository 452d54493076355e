/*
 * Binds a single target-item layout made of a check box, a CircleImageView and a text view inside
 * a ConstraintLayout root. inflate creates the view tree and passes it to bind, which finds the
 * three children by ID in order and throws NullPointerException naming the first one absent. Each
 * binding keeps fixed references to its own views.
 */
package com.linecorp.linesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.linesdk.R;
import com.linecorp.linesdk.dialog.internal.CircleImageView;

public final class LayoutTargetItemBinding {
    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final CircleImageView imageView;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView textView;

    private LayoutTargetItemBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull CheckBox checkBox,
                                    @NonNull CircleImageView imageView,
                                    @NonNull TextView textView) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.imageView = imageView;
        this.textView = textView;
    }

    @NonNull
    public static LayoutTargetItemBinding bind(@NonNull View rootView) {
        // i is reassigned before every lookup, so after a failed check it still names that child;
        // if checkBox and imageView exist but textView does not, the message names R.id.textView.
        int i = R.id.checkBox;
        CheckBox checkBox = (CheckBox) rootView.findViewById(i);
        if (checkBox != null) {
            i = R.id.imageView;
            // The view under R.id.imageView must be a CircleImageView or this cast throws
            // ClassCastException.
            CircleImageView circleImageView = (CircleImageView) rootView.findViewById(i);
            if (circleImageView != null) {
                i = R.id.textView;
                TextView textView = (TextView) rootView.findViewById(i);
                if (textView != null) {
                    // The root must be a ConstraintLayout for this cast to succeed.
                    return new LayoutTargetItemBinding((ConstraintLayout) rootView, checkBox, circleImageView,
                            textView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static LayoutTargetItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTargetItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                  boolean attachToParent) {
        // The root is inflated unattached and added below only when attachToParent is true, in
        // which case parent must be non-null.
        View root = inflater.inflate(R.layout.layout_target_item, parent, false);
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
