/*
 * View binding for the chat history screen, whose LinearLayout root holds a TabLayout. bind looks
 * the TabLayout up by id, and inflate inflates the layout unattached, adds it to the parent only
 * when asked, then binds.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.tabs.TabLayout;
import com.melvavel.im.chat.R;

public final class ActivityChatHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TabLayout tabLayout;

    private ActivityChatHistoryBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached even when attachToParent is true, so the returned view is the layout
        // root; with attach true and a null parent, the addView below throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_chat_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityChatHistoryBinding bind(@NonNull View rootView) {
        // The lookup is unchecked, so a layout without tab_layout leaves tabLayout null despite
        // its annotation.
        return new ActivityChatHistoryBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.tab_layout));
    }
}
