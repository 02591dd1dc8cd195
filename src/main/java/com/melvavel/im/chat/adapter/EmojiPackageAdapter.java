/*
 * Binds the emoji panel's package navigation bar. Each item shows a package icon, loaded from a
 * local drawable for built-in entries or from a URL for big-emoji packages, and the selected item
 * gets a highlighted background.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.EmojiPackageNav;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {

    public EmojiPackageAdapter(@Nullable List<EmojiPackage> data) {
        super(R.layout.item_emoji_navigation, data);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, EmojiPackage data) {
        ImageView iconIv = holder.getView(R.id.iv_icon);
        // Clears any tag left on the recycled view by its previous binding.
        iconIv.setTag(null);
        if (data instanceof EmojiPackageNav) {
            EmojiPackageNav p = (EmojiPackageNav) data;
            iconIv.setImageDrawable(ResourceUtils.getDrawable(p.resId));
        } else if (data instanceof BigEmojiPackage) {
            BigEmojiPackage p = (BigEmojiPackage) data;
            // A package with no info is loaded as an empty URL. The icon is center-cropped and
            // rounded by 6 dp, and the placeholder and error image use the same drawable.
            ImageLoader.getInstance().load(p.getPackageInfo() == null ? "" : p.getPackageInfo().getIconUrl()).centerCrop(true)
                    .radius(ConvertUtils.dp2px(6))
                    .placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(iconIv);
        }
        // Both branches set a background, so a recycled view never keeps the highlight of the item
        // it showed before.
        if (data.isSelect) {
            iconIv.setBackgroundResource(R.drawable.shape_emoji_package_nav);
        } else {
            iconIv.setBackgroundResource(R.color.color_ffffff);
        }
    }

}
