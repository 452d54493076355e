/*
 * Binds the target-user thumbnail layout, holding the circular user image and the display-name
 * text view inside a ConstraintLayout root. inflate builds the tree and delegates to bind, which
 * looks up both children by ID in order and throws on the first one missing. A returned binding
 * therefore has both fields set, and getRoot and getRootLayout return the same root.
 */
package com.linecorp.linesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.linesdk.R;
import com.linecorp.linesdk.dialog.internal.CircleImageView;

public final class TargetUserThumbnailBinding {
    @NonNull
    public final CircleImageView imageViewTargetUser;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView textViewDisplayName;

    private TargetUserThumbnailBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull CircleImageView imageViewTargetUser,
                                       @NonNull AppCompatTextView textViewDisplayName) {
        this.rootView = rootView;
        this.imageViewTargetUser = imageViewTargetUser;
        this.textViewDisplayName = textViewDisplayName;
    }

    @NonNull
    public static TargetUserThumbnailBinding bind(@NonNull View rootView) {
        // i names the lookup in progress, so the exception at the end reports the missing child;
        // with imageViewTargetUser found but textViewDisplayName missing, the message names
        // R.id.textViewDisplayName.
        int i = R.id.imageViewTargetUser;
        // The view with this ID must be a CircleImageView or the cast throws ClassCastException.
        CircleImageView circleImageView = (CircleImageView) rootView.findViewById(i);
        if (circleImageView != null) {
            i = R.id.textViewDisplayName;
            AppCompatTextView appCompatTextView = (AppCompatTextView) rootView.findViewById(i);
            if (appCompatTextView != null) {
                // The root must be a ConstraintLayout, otherwise this cast throws even when both
                // children were found.
                return new TargetUserThumbnailBinding((ConstraintLayout) rootView, circleImageView,
                        appCompatTextView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static TargetUserThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TargetUserThumbnailBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
        // The root is inflated without attaching it, so it joins parent only through the addView
        // below; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.target_user_thumbnail, parent, false);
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
