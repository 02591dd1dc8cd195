package com.melvavel.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;

/** A list of translation channels or languages to choose from. */
public class TranslateModifyRvAdapter extends BaseQuickAdapter<TranslateModifyRvAdapter.ModifyVO, BaseViewHolder> {
    public TranslateModifyRvAdapter() {
        super(R.layout.pop_bottom_list_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, ModifyVO item) {
        // Only the name is shown; the code stays on the item for whoever handles the choice.
        holder.setText(R.id.tv_text, item.getName());
    }

    /** A channel or a language: its code and the name shown. */
    public static class ModifyVO {
        private String code;
        private String name;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
