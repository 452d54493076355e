/*
 * Binds the send-message dialog layout, exposing its confirm button, header text, horizontal
 * scroll view, target-user list, tab layout and view pager as final fields. inflate builds the
 * view tree from the layout and passes its root to bind, and bind can also run on a tree created
 * elsewhere. bind looks up the six children in a fixed order and throws on the first one missing,
 * so a returned binding has every field set. getRoot and getRootLayout return the same root, one
 * typed as View and one as ConstraintLayout.
 */
package com.linecorp.linesdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linesdk.R;

public final class DialogSendMessageBinding {
    @NonNull
    public final AppCompatButton buttonConfirm;

    @NonNull
    public final AppCompatTextView header;

    @NonNull
    public final HorizontalScrollView horizontalScrollView;

    @NonNull
    public final LinearLayout linearLayoutTargetUserList;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager viewPager;

    private DialogSendMessageBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton buttonConfirm,
                                     @NonNull AppCompatTextView header,
                                     @NonNull HorizontalScrollView horizontalScrollView,
                                     @NonNull LinearLayout linearLayoutTargetUserList,
                                     @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.buttonConfirm = buttonConfirm;
        this.header = header;
        this.horizontalScrollView = horizontalScrollView;
        this.linearLayoutTargetUserList = linearLayoutTargetUserList;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static DialogSendMessageBinding bind(@NonNull View rootView) {
        // Each step overwrites i before its lookup, so a failure reports the right child; for
        // example, if buttonConfirm and header are found but horizontalScrollView is not, the
        // exception names R.id.horizontalScrollView.
        int i = R.id.buttonConfirm;
        // findViewById searches rootView and its descendants, and the cast throws
        // ClassCastException if the view with this ID has another type.
        AppCompatButton appCompatButton = (AppCompatButton) rootView.findViewById(i);
        if (appCompatButton != null) {
            i = R.id.header;
            AppCompatTextView appCompatTextView = (AppCompatTextView) rootView.findViewById(i);
            if (appCompatTextView != null) {
                i = R.id.horizontalScrollView;
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(i);
                if (horizontalScrollView != null) {
                    i = R.id.linearLayoutTargetUserList;
                    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(i);
                    if (linearLayout != null) {
                        i = R.id.tabLayout;
                        TabLayout tabLayout = (TabLayout) rootView.findViewById(i);
                        if (tabLayout != null) {
                            i = R.id.viewPager;
                            ViewPager viewPager = (ViewPager) rootView.findViewById(i);
                            if (viewPager != null) {
                                // rootView must be a ConstraintLayout or this cast throws, even
                                // after all six children were found.
                                return new DialogSendMessageBinding((ConstraintLayout) rootView,
                                        appCompatButton, appCompatTextView, horizontalScrollView, linearLayout,
                                        tabLayout, viewPager);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID in i into
        // its readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @NonNull
    public static DialogSendMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from a parent and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSendMessageBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        // The layout is inflated unattached, so the addView below is the only place the root joins
        // parent; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_send_message, parent, false);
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
