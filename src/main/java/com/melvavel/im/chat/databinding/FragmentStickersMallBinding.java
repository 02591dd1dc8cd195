/*
 * Gives typed access to the fragment_stickers_mall layout: its root LinearLayout, a RecyclerView,
 * a SmartRefreshLayout and a title TextView. inflate creates the view tree and bind looks the
 * three children up by ID, storing them in final fields.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class FragmentStickersMallBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView rv;
    @NonNull
    public final SmartRefreshLayout srl;
    @NonNull
    public final TextView tvTitle;

    private FragmentStickersMallBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rv,
            @NonNull SmartRefreshLayout srl, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.rv = rv;
        this.srl = srl;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStickersMallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentStickersMallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies LayoutParams here; it is attached below only if attachToParent
        // is true, and then it must not be null.
        View root = inflater.inflate(R.layout.fragment_stickers_mall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentStickersMallBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout or the cast throws; the three children are stored as
        // findViewById returns them.
        return new FragmentStickersMallBinding((LinearLayout) rootView, rootView.findViewById(R.id.rv),
                rootView.findViewById(R.id.srl), rootView.findViewById(R.id.tv_title));
    }
}
