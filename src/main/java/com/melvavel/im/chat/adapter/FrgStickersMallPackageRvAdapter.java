/*
 * Lists sticker packages with a cover, a title and an add button, all driven by each row's
 * MallPackageVO status: 0 not added, 1 downloading, 2 added. The wrapper holds the status beside
 * the package bean. Its equality ignores status, so the same package matches whatever state it is
 * in.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.StickersPackageBean;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FrgStickersMallPackageRvAdapter extends BaseQuickAdapter<FrgStickersMallPackageRvAdapter.MallPackageVO, BaseViewHolder> {

    public FrgStickersMallPackageRvAdapter() {
        super(R.layout.item_frg_stickers_mall);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, MallPackageVO item) {
        ImageView imageView = holder.getView(R.id.iv);
        // Clears the recycled bitmap before the new cover loads.
        imageView.setImageBitmap(null);

        ImageLoader.getInstance()
                .load(item.getPackageBean().getCoverUrl())
                .radius(ConvertUtils.dp2px(8))
                .placeholder(R.drawable.error_image_icon)
                .error(R.drawable.error_image_icon)
                .into(imageView);

        holder.setText(R.id.tv_title, item.getPackageBean().getTitle());

        // 处理下载进度
        holder.setGone(R.id.pb_progress, !(item.status == 1));

        // The button is shown for every status except 1, so the progress bar and the button swap
        // places while downloading.
        holder.setGone(R.id.bt_add, !(item.status != 1));
        // The label reads "added" only for status 2, and the button accepts clicks only at status
        // 0, so an added package shows a disabled button.
        holder.setText(R.id.bt_add, item.status == 2 ? R.string.chat_emoji_added : R.string.chat_emoji_add_to);
        holder.setEnabled(R.id.bt_add, item.status == 0);
    }

    public static class MallPackageVO {
        public int status; // 0: 未添加, 1: 下载中, 2: 已添加
        public StickersPackageBean packageBean;

        public MallPackageVO(StickersPackageBean packageBean) {
            this.packageBean = packageBean;
            this.status = 0;
        }

        public StickersPackageBean getPackageBean() {
            return packageBean;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Equality and hash depend only on packageBean. Two wrappers for the same package with
         * different status therefore compare equal, and a fresh wrapper can locate an existing
         * row.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MallPackageVO that = (MallPackageVO) o;
            return Objects.equals(packageBean, that.packageBean);
        }

        @Override
        public int hashCode() {
            return Objects.hash(packageBean);
        }
    }
}
