/*
 * Binds the activity_forward_detail layout, whose root is itself the RecyclerView, so the binding
 * holds one view under two names. inflate creates the tree and bind wraps it without any id
 * lookup.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class ActivityForwardDetailBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;
    @NonNull
    public final RecyclerView rv;

    private ActivityForwardDetailBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView rv) {
        this.rootView = rootView;
        this.rv = rv;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityForwardDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForwardDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_forward_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityForwardDetailBinding bind(@NonNull View rootView) {
        // Both arguments are the same object, so rv and getRoot() refer to one RecyclerView. A
        // root of any other type throws ClassCastException here.
        return new ActivityForwardDetailBinding((RecyclerView) rootView, (RecyclerView) rootView);
    }
}
