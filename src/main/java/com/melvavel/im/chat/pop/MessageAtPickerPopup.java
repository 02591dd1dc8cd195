/*
 * Bottom sheet that lists people as text rows in ll_at_users and reports the one tapped. showUsers
 * rebuilds the rows from the users field, on creation and again on setData once the view exists.
 * AtPickerVO keeps the user id and the name to show.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.melvavel.im.chat.R;

import java.util.List;

/** Whom to mention: one row a person; the picked one goes to the listener. */
public class MessageAtPickerPopup extends BottomPopupView {
    /**
     * Not final because setData replaces it.
     */
    private List<AtPickerVO> users;
    private final OnPickerListener pickerListener;

    public interface OnPickerListener {
        void onPicked(AtPickerVO atPickerVO);
    }

    public MessageAtPickerPopup(@NonNull Context context, List<AtPickerVO> users, String keyword, int navigationBarHeight,
                                OnPickerListener pickerListener) {
        super(context);
        this.users = users;
        this.pickerListener = pickerListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_at_picker;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        showUsers();
    }

    /** New people to pick from; the rows follow if the popup was shown before. */
    public void setData(List<AtPickerVO> users) {
        this.users = users;
        // Before onCreate the list view is not found, so only the field changes here and the rows
        // are built from it when the popup is created.
        if (findViewById(R.id.ll_at_users) != null) showUsers();
    }

    private void showUsers() {
        ViewGroup list = findViewById(R.id.ll_at_users);
        // Keeps the list's first child, which comes from the layout, and removes every row added
        // earlier, so repeated calls replace the rows rather than add to them.
        list.removeViews(1, list.getChildCount() - 1);
        for (AtPickerVO user : users) {
            TextView row = new TextView(getContext());
            row.setPadding(0, 16, 0, 16);
            row.setText(user.getNickname());
            row.setOnClickListener(v -> {
                // Closes the sheet before reporting the picked person.
                dismiss();
                pickerListener.onPicked(user);
            });
            list.addView(row);
        }
    }

    public static class AtPickerVO {
        private final String userId;
        private final String nickname;

        public AtPickerVO(String userId, String avatar, String nickname, String roleName, String roleNameEn, String headWearUrl) {
            this.userId = userId;
            this.nickname = nickname;
        }

        public AtPickerVO(String userId, String avatar, String nickname) {
            this(userId, avatar, nickname, null, null, null);
        }

        /** A group member: shown and mentioned by the name they send under. */
        public AtPickerVO(String userId, String avatar, String nickname, String realSendName, String nicknameInGroup,
                          String roleName, String roleNameEn, String headWearUrl) {
            // Stores realSendName as the nickname, which is the name shown in the row and returned
            // by getNickname.
            this(userId, avatar, realSendName, roleName, roleNameEn, headWearUrl);
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
