/*
 * View binding for the chat-history user picker: a LinearLayout root holding a ListView of users
 * and a confirm Button. bind looks up both children and passes them to the private constructor.
 * inflate inflates the layout unattached, adds it to the parent only when asked, then binds.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class ActivityChatHisSelectUserBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ListView lvUsers;
    @NonNull
    public final Button btConfirm;

    private ActivityChatHisSelectUserBinding(@NonNull LinearLayout rootView, @NonNull ListView lvUsers, @NonNull Button btConfirm) {
        this.rootView = rootView;
        this.lvUsers = lvUsers;
        this.btConfirm = btConfirm;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChatHisSelectUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChatHisSelectUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater; the root is added explicitly below, so
        // bind gets the layout root rather than the parent.
        View root = inflater.inflate(R.layout.activity_chat_his_select_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityChatHisSelectUserBinding bind(@NonNull View rootView) {
        // Neither lookup is checked, so an absent id leaves its field null; a view of the wrong
        // class throws ClassCastException.
        return new ActivityChatHisSelectUserBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.lv_users),
                rootView.findViewById(R.id.bt_confirm));
    }
}
