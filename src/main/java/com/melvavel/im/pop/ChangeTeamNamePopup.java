/*
 * Shows a bottom sheet for editing a team name, prefilled with the name given to the constructor.
 * The caller attaches an OnConfirmClickListener before showing it. The confirm button checks that
 * the text is not empty and hands it to that listener, while cancel only dismisses.
 */
package com.melvavel.im.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.melvavel.im.R;

import com.melvavel.base.utils.ToastUtil;
import com.blankj.utilcode.util.ClickUtils;
import com.lxj.xpopup.core.BottomPopupView;

public class ChangeTeamNamePopup extends BottomPopupView {

    public TextView cancelTv;
    public TextView sureTv;
    public EditText editText;

    public String teamName;
    /**
     * Receives the edited name only when it is non-empty, and the popup has already dismissed
     * itself by then.
     */
    public interface OnConfirmClickListener {
        void onConfirmClick(String teamName);
    }

    public OnConfirmClickListener confirmListener;

    public ChangeTeamNamePopup(@NonNull Context context,String teamName) {
        super(context);
        this.teamName = teamName;
    }

    public ChangeTeamNamePopup setConfirmClickListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_change_team_name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        editText = findViewById(R.id.et);
        cancelTv = findViewById(R.id.pop_cancel_tv);
        sureTv = findViewById(R.id.pop_sure_tv);
        editText.setText(teamName);
        // Puts the cursor after the prefilled name, e.g. position 5 for "Sales"; a null or empty
        // name gives position 0.
        editText.setSelection(TextUtils.isEmpty(teamName) ? 0 : teamName.length());
        ClickUtils.applySingleDebouncing(cancelTv, v -> dismiss());
        ClickUtils.applySingleDebouncing(sureTv, v -> {
            if (confirmListener == null) {
                dismiss();
                return;
            }
            // The text is sent as typed, without trimming, so a name made only of spaces passes
            // the empty check.
            String name = editText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(R.string.team_name_empty_tip);
                return;
            }
            dismiss();
            confirmListener.onConfirmClick(name);
        });
    }
}
