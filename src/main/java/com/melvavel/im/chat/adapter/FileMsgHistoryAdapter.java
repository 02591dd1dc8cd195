/*
 * Binds rows of a file-message history list. Each row shows an icon and type label chosen from the
 * file name, the name with the search keyword highlighted, and a line with size, sender and time.
 * keyword is read on every bind, so after setKeyword the rows need a refresh to show the new
 * highlight.
 */
package com.melvavel.im.chat.adapter;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.melvavel.base.utils.SearchTextLightHelper;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class FileMsgHistoryAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {
    public FileMsgHistoryAdapter(int layoutResId) {
        super(layoutResId);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String keyword;

    @Override
    public void convert(@NonNull BaseViewHolder helper, MessageModel item) {
        Pair<String, Long> fileNameAndSize = MessageExtUtils.getFileNameAndSize(item);
        // Every item must carry a MsgFileContent, or the cast throws.
        MsgFileContent content = (MsgFileContent) item.getMessageTypeBaseModel();
        // The content's own file name wins. An empty one falls back to the name from
        // getFileNameAndSize, which also supplies the size.
        String fileName = TextUtils.isEmpty(content.getFileName()) ? fileNameAndSize.first : content.getFileName();
        helper.setImageResource(R.id.item_file_history_type_icon, MessageFileIcons.getIconRes(fileName));
        helper.setText(R.id.item_file_type_text, MessageFileIcons.getTypeText(fileName));
        helper.setText(R.id.item_file_name_tv, SearchTextLightHelper.highlight(getContext(), fileName, keyword));
        // The byte count is shown in a fitting unit with two decimals, and the three parts are
        // joined by two spaces.
        String fileSize = ConvertUtils.byte2FitMemorySize(fileNameAndSize.second, 2);
        String senderName = item.getSenderNickName();
        helper.setText(R.id.file_content_tv, String.format("%s  %s  %s", fileSize, senderName, TimeFormatUtil.formatTime(item.getMsgTime())));
    }
}
