/*
 * Wraps the layout_chat_group_notice layout, whose root and single required child are both
 * LinearLayouts. bind is the one place the child is looked up, and it refuses to build a binding
 * when that child is absent, so a binding that exists always holds a non-null
 * chatGroupNoticeLayout.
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

public final class LayoutChatGroupNoticeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout chatGroupNoticeLayout;

    private LayoutChatGroupNoticeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout chatGroupNoticeLayout) {
        this.rootView = rootView;
        this.chatGroupNoticeLayout = chatGroupNoticeLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutChatGroupNoticeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutChatGroupNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_chat_group_notice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutChatGroupNoticeBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out of the labelled block, skipping the return, so control reaches
        // the throw with id still holding the ID that failed.
        missingId: {
            id = R.id.chat_group_notice_layout;
            LinearLayout chatGroupNoticeLayout = rootView.findViewById(id);
            if (chatGroupNoticeLayout == null) break missingId;
            return new LayoutChatGroupNoticeBinding((LinearLayout) rootView, chatGroupNoticeLayout);
        }
        // getResourceName gives the full resource name, so a missing child yields a message ending
        // in id/chat_group_notice_layout rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
