/*
 * Centered dialog that shows what is being forwarded and a horizontal row of the chosen chats,
 * with cancel and send. The two public constructors build the text from either one message or a
 * count of messages, and both go through the protected one. Send closes the dialog and then calls
 * the listener if one is set; cancel only closes it.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.melvavel.im.chat.R;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

/** Asks before sending: the chats chosen and what goes to them; Send reports the confirm. */
public class MessageForwardConfirmPopup extends CenterPopupView {
    private final String content;
    private final List<SecondNode> targets;
    private OnConfirmListener listener;

    public MessageForwardConfirmPopup(Context context, MessageModel model, List<SecondNode> targets) {
        // A merged forward shows a fixed record label instead of its content; any other message
        // type shows its content.
        this(context, model.getMessageType() == MsgBean.TYPE_MERGE_FORWARD ? context.getString(R.string.chat_forward_record) : model.getContent(), targets);
    }

    public MessageForwardConfirmPopup(Context context, int msgCount, boolean isMerge, List<SecondNode> targets) {
        // Picks the merge or the separate message and formats msgCount into it; three messages
        // sent separately fill the separate string with 3.
        this(context, context.getString(isMerge ? R.string.chat_forward_confirm_merge : R.string.chat_forward_confirm_separate, msgCount), targets);
    }

    /**
     * Protected, so a subclass can pass its own text directly.
     */
    protected MessageForwardConfirmPopup(Context context, String content, List<SecondNode> targets) {
        super(context);
        this.content = content;
        this.targets = targets;
    }

    public void setOnConfirmClickListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_forward_confirm;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        RecyclerView list = findViewById(R.id.rv_targets);
        // A horizontal layout, not reversed.
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ForwardRvAdapter(R.layout.item_forward_target, targets));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
    }

    /** Chosen chats by name; a row with a check box shows whether it is selected. */
    public static class ForwardRvAdapter extends BaseQuickAdapter<SecondNode, BaseViewHolder> {
        public ForwardRvAdapter(int layoutResId, List<SecondNode> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, SecondNode item) {
            holder.setText(R.id.tv_name, item.getNickNameOrRemark());
            // getViewOrNull lets the adapter work with a row layout that has no check box; then
            // only the name is set.
            CheckBox box = holder.getViewOrNull(R.id.cb_select);
            if (box != null) box.setChecked(item.isSelected());
        }
    }
}
