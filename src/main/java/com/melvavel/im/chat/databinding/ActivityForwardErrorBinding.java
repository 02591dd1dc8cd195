/*
 * Binds the activity_forward_error layout, whose RecyclerView root is also exposed as rvData.
 * inflate builds the tree and passes it to bind, which rejects a null root before casting it.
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

public final class ActivityForwardErrorBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView rvData;

    private ActivityForwardErrorBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView rvData) {
        this.rootView = rootView;
        this.rvData = rvData;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityForwardErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityForwardErrorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching is done below, and it needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_forward_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityForwardErrorBinding bind(@NonNull View rootView) {
        // Casting null would succeed without error, so this check is what makes a null root fail
        // here, with the message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // rvData and the root are the same RecyclerView instance.
        RecyclerView rvData = (RecyclerView) rootView;
        return new ActivityForwardErrorBinding((RecyclerView) rootView, rvData);
    }
}
