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
    private final List<AtPickerVO> users;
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
        ViewGroup list = findViewById(R.id.ll_at_users);
        for (AtPickerVO user : users) {
            TextView row = new TextView(getContext());
            row.setPadding(0, 16, 0, 16);
            row.setText(user.getNickname());
            row.setOnClickListener(v -> {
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

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
