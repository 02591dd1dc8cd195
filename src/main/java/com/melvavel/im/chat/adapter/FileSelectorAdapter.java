/*
 * Shows a two-level node list of ParentVO headers (view type 0) and ChildVO files (view type 1).
 * getItemType routes each node to the provider registered for its type. The tick state lives in
 * the selected list rather than in the views. Each file row's checkbox reads that list when bound
 * and writes to it when toggled, and every toggle calls the listener. getSelected returns that
 * same list.
 */
package com.melvavel.im.chat.adapter;

import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** Files to send, in groups (videos, received files); each file can be ticked. */
public class FileSelectorAdapter extends BaseNodeAdapter {
    /**
     * The ticked files. This list, not the checkboxes, holds the selection, so ticks survive view
     * recycling.
     */
    private final List<ChildVO> selected = new ArrayList<>();

    public interface OnSelectedUpdateListener {
        /** The ticked files changed. */
        void onSelectedUpdate();
    }

    public FileSelectorAdapter(OnSelectedUpdateListener listener) {
        // Starts with no data; nodes are supplied later through the node adapter's data methods.
        super(null);
        addNodeProvider(new BaseNodeProvider() {
            @Override
            public int getItemViewType() {
                // Must match the 0 that getItemType returns for a ParentVO.
                return 0;
            }

            @Override
            public int getLayoutId() {
                return R.layout.pop_bottom_list_item;
            }

            @Override
            public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
                holder.setText(R.id.tv_text, ((ParentVO) item).title);
            }
        });
        addNodeProvider(new BaseNodeProvider() {
            @Override
            public int getItemViewType() {
                // Must match the 1 that getItemType returns for any other node.
                return 1;
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_check;
            }

            @Override
            public void convert(@NonNull BaseViewHolder holder, BaseNode item) {
                ChildVO child = (ChildVO) item;
                CheckBox box = holder.getView(R.id.cb_item);
                // The old listener is removed before setChecked. Otherwise restoring the state on
                // a recycled checkbox would fire the previous row's listener and add or remove the
                // wrong file.
                box.setOnCheckedChangeListener(null);
                // The size is shown scaled to a fitting unit with one decimal place.
                box.setText(child.name + "  " + ConvertUtils.byte2FitMemorySize(child.size, 1));
                box.setChecked(selected.contains(child));
                box.setOnCheckedChangeListener((view, checked) -> {
                    // The listener fires only on a real change, so a file is added once per tick
                    // and removed once per untick.
                    if (checked) selected.add(child);
                    else selected.remove(child);
                    listener.onSelectedUpdate();
                });
            }
        });
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        // Any node that is not a ParentVO is treated as a file row.
        return data.get(position) instanceof ParentVO ? 0 : 1;
    }

    /** The ticked files. */
    public List<ChildVO> getSelected() {
        // This is the live list, not a copy, so it reflects later ticks, and changes made by a
        // caller affect the adapter.
        return selected;
    }

    /** A group of files under a title. */
    public static class ParentVO extends BaseNode {
        private String title;
        private List<BaseNode> children;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setChildNode(List<BaseNode> children) {
            this.children = children;
        }

        @Override
        public List<BaseNode> getChildNode() {
            // The node adapter expands a group from this list as it was set through setChildNode.
            return children;
        }
    }

    /** A file: a received one or a video of the device. */
    public static class ChildVO extends BaseNode {
        private boolean received;
        private String name;
        private String path;
        private long size;
        private long time;
        private String thumbnail;

        /** The file's path. */
        public String getPath() {
            return path;
        }

        /** When it was received. */
        public void setTime(long time) {
            this.time = time;
        }

        public void setReceived(boolean received) {
            this.received = received;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public List<BaseNode> getChildNode() {
            // A file has no children, so it is always a leaf.
            return null;
        }
    }
}
