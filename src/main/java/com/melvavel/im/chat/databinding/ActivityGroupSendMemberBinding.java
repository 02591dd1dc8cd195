/*
 * Binds activity_group_send_member, whose SmartRefreshLayout root doubles as srlRefresh and
 * contains the RecyclerView rv. inflate builds the tree and bind performs the single id lookup.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class ActivityGroupSendMemberBinding implements ViewBinding {
    @NonNull
    private final SmartRefreshLayout rootView;
    /**
     * Same object as rootView; it is assigned from the root in bind, not found by id.
     */
    @NonNull
    public final SmartRefreshLayout srlRefresh;
    @NonNull
    public final RecyclerView rv;

    private ActivityGroupSendMemberBinding(@NonNull SmartRefreshLayout rootView, @NonNull SmartRefreshLayout srlRefresh, @NonNull RecyclerView rv) {
        this.rootView = rootView;
        this.srlRefresh = srlRefresh;
        this.rv = rv;
    }

    @Override
    @NonNull
    public SmartRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupSendMemberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGroupSendMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; it must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_group_send_member, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGroupSendMemberBinding bind(@NonNull View rootView) {
        // The root is passed twice, so srlRefresh and getRoot() are one object. The layout's root
        // must be a SmartRefreshLayout, or the cast throws ClassCastException.
        return new ActivityGroupSendMemberBinding((SmartRefreshLayout) rootView,
                (SmartRefreshLayout) rootView,
                rootView.findViewById(R.id.rv));
    }
}
