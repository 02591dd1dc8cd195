/*
 * Inflates the activity_file_selector layout and keeps typed references to its LinearLayout root
 * and to three views found under it. One of those views is wrapped in a nested header binding.
 * inflate builds the view tree and hands it to bind, which does every lookup once, so later code
 * reads fields instead of searching the tree again.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class ActivityFileSelectorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LayoutFileSelectorHeaderBinding areaHeader;
    @NonNull
    public final TextView headerBtSend;
    @NonNull
    public final RecyclerView rv;

    private ActivityFileSelectorBinding(@NonNull LinearLayout rootView, @NonNull LayoutFileSelectorHeaderBinding areaHeader, @NonNull TextView headerBtSend, @NonNull RecyclerView rv) {
        this.rootView = rootView;
        this.areaHeader = areaHeader;
        this.headerBtSend = headerBtSend;
        this.rv = rv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so the inflater can build layout params
        // from it without attaching. Attaching happens by hand below, so a null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_file_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFileSelectorBinding bind(@NonNull View rootView) {
        // The cast requires the layout's root to be a LinearLayout, or it throws
        // ClassCastException. The area_header view is not stored directly; it is handed to the
        // header binding's bind.
        return new ActivityFileSelectorBinding((LinearLayout) rootView,
                LayoutFileSelectorHeaderBinding.bind(rootView.findViewById(R.id.area_header)),
                rootView.findViewById(R.id.header_bt_send),
                rootView.findViewById(R.id.rv));
    }
}
