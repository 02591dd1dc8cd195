/*
 * Centered dialog with one text field holding a translation; Save closes it and passes the trimmed
 * text to the listener given to the constructor.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.TranslateModifyRvNoticeAdapter;

/** Edits one language's translation of a notice. */
public class GroupNoticeTranslateEditPop extends CenterPopupView {
    private final TranslateModifyRvNoticeAdapter.ModifyVO item;
    private final onSaveListener listener;

    public interface onSaveListener {
        void onSave(String content);
    }

    public GroupNoticeTranslateEditPop(@NonNull Context context, TranslateModifyRvNoticeAdapter.ModifyVO item, onSaveListener listener) {
        super(context);
        this.item = item;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_group_notice_translate_edit;
    }

    @Override
    protected void onCreate() {
        EditText content = findViewById(R.id.et_content);
        // Prefills the item's content only when its error code is 0; any other code starts the
        // field empty.
        content.setText(item.getErrorCode() == 0 ? item.getContent() : "");
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            dismiss();
            // The text is trimmed and may be empty; no check stops an empty save.
            listener.onSave(content.getText().toString().trim());
        });
    }
}
