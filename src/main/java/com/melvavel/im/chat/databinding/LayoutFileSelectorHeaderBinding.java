/*
 * Binds the layout_file_selector_header layout: a LinearLayout root and one child view with ID
 * attach. The child is kept as a plain View, so callers can use only View methods on it unless
 * they cast it.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class LayoutFileSelectorHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final View attach;

    private LayoutFileSelectorHeaderBinding(@NonNull LinearLayout rootView, @NonNull View attach) {
        this.rootView = rootView;
        this.attach = attach;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFileSelectorHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFileSelectorHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_file_selector_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFileSelectorHeaderBinding bind(@NonNull View rootView) {
        // The root is cast to LinearLayout and attach is stored as found, with no presence check
        // before the binding is built.
        return new LayoutFileSelectorHeaderBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.attach));
    }
}
