/*
 * Binds sticker items, loading each image with 8dp rounded corners and a shared placeholder/error
 * icon, and shows the name label only when showName is true.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.jetbrains.annotations.NotNull;

public class FrgStickersMallFeaturedRvAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {

    /**
     * Defaults to true, so the no-arg constructor keeps names visible. It is read on every bind,
     * so a change applies on the next refresh.
     */
    public boolean showName = true;

    public FrgStickersMallFeaturedRvAdapter() {
        super(R.layout.item_frg_stickers_rv);
    }

    public FrgStickersMallFeaturedRvAdapter(boolean showName) {
        super(R.layout.item_frg_stickers_rv);
        this.showName = showName;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, StickersBean item) {
        ImageView imageView = holder.getView(R.id.iv);
        // Clears the recycled view's previous bitmap so an old sticker does not show while the new
        // one loads.
        imageView.setImageBitmap(null);
        ImageLoader.getInstance()
                .load(item.getUrl())
                .radius(ConvertUtils.dp2px(8))
                .placeholder(R.drawable.error_image_icon)
                .error(R.drawable.error_image_icon)
                .into(imageView);
        // setGone hides the view when passed true, so the name is hidden exactly when showName is
        // false.
        holder.setGone(R.id.tv_name, !showName);
        // The name is set even when the label is hidden, so toggling showName needs no rebind of
        // data.
        holder.setText(R.id.tv_name, item.getName());
    }
}
