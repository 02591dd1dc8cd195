/*
 * Bubble menu built in onCreate from MessageMenu's current action codes, one white text row per
 * code, labelled by MessageMenu.labelOf. A tap closes the menu and reports the code together with
 * the message holder given at construction.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.MessageMenu;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;

/** The long-press menu by a message: one button per action MessageMenu offers; the tap goes to the listener. */
public class MessageMenuPopUp extends BubbleAttachPopupView {
    /**
     * The message the menu was opened for; it is passed back unchanged with every action.
     */
    private final BaseMessageHolder holder;
    private OnMenuClickListener menuClickListener;

    public interface OnMenuClickListener {
        void onMenuClick(BaseMessageHolder holder, int action);
    }

    public MessageMenuPopUp(@NonNull Context context, int adapterPosition, boolean isMeSend, boolean isGroup, int role,
                            boolean keyboardShown, int softKeyboardHeight, BaseMessageHolder holder) {
        super(context);
        this.holder = holder;
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_menu;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ViewGroup menu = findViewById(R.id.ll_menu);
        // Actions are read when the popup is created, so their set and order come from MessageMenu
        // at that moment.
        for (int action : MessageMenu.getInstance().getItems()) {
            TextView item = new TextView(getContext());
            item.setPadding(16, 12, 16, 12);
            item.setTextColor(Color.WHITE);
            item.setText(MessageMenu.labelOf(action));
            item.setOnClickListener(v -> {
                dismiss();
                // The listener must be set before the menu is shown, because the tap calls it
                // without a null check.
                menuClickListener.onMenuClick(holder, action);
            });
            menu.addView(item);
        }
    }
}
