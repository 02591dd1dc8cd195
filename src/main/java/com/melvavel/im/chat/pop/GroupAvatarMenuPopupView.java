/*
 * Attached menu whose rows are built in onCreate from the items list, one TextView per item. A tap
 * closes the menu and reports the row's index and text to the listener.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.melvavel.im.chat.R;

import java.util.List;

/** The menu by a group member's avatar: one row an item; the chosen one goes to the listener. */
public class GroupAvatarMenuPopupView extends AttachPopupView {
    private List<String> items;
    private OnSelectListener listener;

    public GroupAvatarMenuPopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * Must be called before the popup is created, because onCreate reads this list.
     */
    public GroupAvatarMenuPopupView setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public GroupAvatarMenuPopupView setOnItemClickListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_group_avatar_menu;
    }

    @Override
    protected void onCreate() {
        ViewGroup list = findViewById(R.id.ll_menu_items);
        for (int i = 0; i < items.size(); i++) {
            // Copies the index into an effectively final local, so each click lambda keeps its own
            // row number; tapping the second of two items reports position 1 and the second
            // string.
            int position = i;
            TextView row = new TextView(getContext());
            // These padding values are in pixels.
            row.setPadding(24, 16, 24, 16);
            row.setText(items.get(i));
            row.setOnClickListener(v -> {
                dismiss();
                listener.onSelect(position, items.get(position));
            });
            list.addView(row);
        }
    }
}
