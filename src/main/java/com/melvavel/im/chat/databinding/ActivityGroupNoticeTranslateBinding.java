/*
 * Binds the activity_group_notice_translate layout: a LinearLayout root plus a RecyclerView and
 * two TextViews looked up under it. inflate creates the tree and passes it to bind, which does the
 * lookups once and stores them through the private constructor.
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

public final class ActivityGroupNoticeTranslateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView recList;
    @NonNull
    public final TextView noticePublish;
    @NonNull
    public final TextView tvOriginal;

    private ActivityGroupNoticeTranslateBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recList, @NonNull TextView noticePublish, @NonNull TextView tvOriginal) {
        this.rootView = rootView;
        this.recList = recList;
        this.noticePublish = noticePublish;
        this.tvOriginal = tvOriginal;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupNoticeTranslateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGroupNoticeTranslateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; it must be non-null when attachToParent is true,
        // because addView is then called on it.
        View root = inflater.inflate(R.layout.activity_group_notice_translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGroupNoticeTranslateBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout. Each findViewById return type is inferred from the
        // matching constructor parameter, so a view of the wrong type throws ClassCastException in
        // this call.
        return new ActivityGroupNoticeTranslateBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.rec_list),
                rootView.findViewById(R.id.notice_publish),
                rootView.findViewById(R.id.tv_original));
    }
}
