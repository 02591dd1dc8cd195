/*
 * Drives a two-level selectable tree of root groups (FirstNode) and their member entries
 * (SecondNode) for choosing where to forward. Root rows use a full-span provider and member rows
 * use a second provider, and both send clicks to the one listener set by setListener. Selection
 * state lives on the SecondNode objects. onSelectChanged and selectNodeChildren copy a change onto
 * equal nodes under the roots in rootNodes. reportSelection then rebuilds resultNodes from the
 * adapter's displayed data, hands it to the listener and refreshes the list. Roots reach
 * cross-group syncing only if they are added through addRootNodes.
 */
package com.melvavel.im.chat.adapter;

import android.text.TextUtils;

import com.melvavel.imsdk.contact.adapter.provider.RootNodeProvider;
import com.melvavel.imsdk.contact.adapter.provider.SecondNodeProvider;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.logan.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ForwardNodeAdapter extends BaseNodeAdapter {

    public interface onClickListener {
        void onSelectResult(List<SecondNode> selectNodes);

        void onRootClick(FirstNode node);

        void onNodeClick(BaseNode node);

    }

    /**
     * Roots used only for syncing selection across groups. It is filled only by addRootNodes and
     * is kept apart from the adapter's displayed data, which collectResult reads instead.
     */
    public List<FirstNode> rootNodes = new ArrayList<>();
    /**
     * The same list object is cleared and refilled by each collectResult pass. That object is what
     * the listener receives and what getResultNodes returns.
     */
    public List<SecondNode> resultNodes = new ArrayList<>();
    // 这些节点不会出现在选择结果中
    public Set<SecondNode> excludedNodes = new HashSet<>();
    /**
     * May stay null; each provider callback and reportSelection check it before calling.
     */
    public ForwardNodeAdapter.onClickListener listener;
    /**
     * Read once here and passed to SecondNodeProvider, so a later language change is not seen by
     * this adapter.
     */
    public int language;

    public ForwardNodeAdapter() {
        RootNodeProvider rootNodeProvider = new RootNodeProvider();
        rootNodeProvider.setOnClickListener(new RootNodeProvider.onClickListener() {
            @Override
            public void onClick(FirstNode node) {
                if (ForwardNodeAdapter.this.listener != null) {
                    listener.onRootClick(node);
                }
            }
        });
        addFullSpanNodeProvider(rootNodeProvider);
        language = MultiLanguageUtil.getInstance().getLanguage();
        SecondNodeProvider secondNodeProvider = new SecondNodeProvider(language);
        secondNodeProvider.setOnClickListener(new SecondNodeProvider.onClickListener() {
            @Override
            public void onClick(BaseNode node) {
                if (ForwardNodeAdapter.this.listener != null) {
                    listener.onNodeClick(node);
                }
            }
        });
        addNodeProvider(secondNodeProvider);
    }

    /**
     * Returns 0 for FirstNode rows, 1 for SecondNode rows and -1 for any other node.
     */
    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof FirstNode) {
            return 0;
        } else if (node instanceof SecondNode) {
            return 1;
        }
        return -1;
    }

    public void addRootNodes(List<FirstNode> nodes) {
        rootNodes.addAll(nodes);
    }

    /**
     * Nodes with an empty peer UID are ignored. Matching uses indexOf, so SecondNode equality
     * decides, and only the first equal child in each root is marked. With needRefresh false the
     * state changes silently until reportSelection is called.
     */
    public void onSelectChanged(SecondNode node, boolean isSelected, boolean needRefresh) {
        if (TextUtils.isEmpty(node.getPeerUid())) {
            return;
        }
        long startTime = System.currentTimeMillis();

        rootNodes.stream()
                .filter(rootNode -> rootNode != null && rootNode.getChildNode() != null && !rootNode.getChildNode().isEmpty())
                .forEach(rootNode -> {
                    int index = rootNode.getChildNode().indexOf(node);
                    if (index >= 0) {
                        ((SecondNode) rootNode.getChildNode().get(index)).setSelected(isSelected);
                    }
                });

        Logger.info("选择耗时: selectChange timeMillis = " + (System.currentTimeMillis() - startTime));

        if (needRefresh) {
            reportSelection();
        }
    }

    /**
     * Sets or clears the usable children of one root in list order, at most num of them, where -1
     * means no cap. Disabled children are skipped and do not count toward num. For example, num 3
     * with children [ok, disabled, ok, ok, ok] touches indexes 0, 2 and 3.
     */
    public void selectNodeChildren(FirstNode item, boolean isSelected, int num) {
        // 处理节点选择逻辑
        if (item.getChildNode() == null || item.getChildNode().isEmpty()) {
            return;
        }
        Set<SecondNode> selectedNodes = new HashSet<>();
        item.getChildNode().stream()
                .filter(SecondNode.class::isInstance) // 仅处理二级节点
                .map(SecondNode.class::cast) // 转换为 SecondNode
                .filter(node -> node.isEnabled() && !node.isStatusDisabled()) // 过滤可用的节点
                .limit(num != -1 ? num : Long.MAX_VALUE) // 处理 limit 逻辑
                .forEach(node -> {
                    node.setSelected(isSelected); // 设置选择状态
                    selectedNodes.add(node); // 收集节点
                });

        // 同步另一类分组中相同节点的选择状态
        if (item.getType() == 0) {
            rootNodes.stream()
                    .filter(root -> root != null && root.getType() != 0 && root.getChildNode() != null && !root.getChildNode().isEmpty())
                    .forEach(rootNode -> {
                        for (BaseNode baseNode : rootNode.getChildNode()) {
                            // contains uses SecondNode equals/hashCode, so an equal entry in
                            // another group takes the same state even if it is a distinct object.
                            if (selectedNodes.contains(baseNode)) {
                                ((SecondNode) baseNode).setSelected(isSelected);
                            }
                        }
                    });
            reportSelection(); // 统一上报选择结果
        } else {
            rootNodes.stream()
                    .filter(root -> root != null && root.getType() == 0 && root.getChildNode() != null && !root.getChildNode().isEmpty())
                    .forEach(rootNode -> {
                        rootNode.getChildNode().stream()
                                .filter(selectedNodes::contains) // 仅处理相关节点
                                .forEach(secondNode -> {
                                    ((SecondNode) secondNode).setSelected(isSelected); // 更新状态
                                });
                    });
            reportSelection(); // 统一上报选择结果
        }
    }

    /**
     * Without a listener nothing is collected and the list is not redrawn.
     */
    public void reportSelection() {
        if (listener != null) {
            long startTime = System.currentTimeMillis();
            listener.onSelectResult(collectResult());
            notifyDataSetChanged();
            Logger.info("选择耗时: reFresh onSuccess timeMillis = " + (System.currentTimeMillis() - startTime));
        }
    }


    /**
     * Walks the children of every data node that has any, keeping the first selected, non-excluded
     * node for each peer UID. For example, one UID selected in two groups yields a single entry,
     * the one from the earlier group.
     */
    private List<SecondNode> collectResult() {
        resultNodes.clear();
        Set<String> uidSet = new HashSet<>();    // 用于记录已收集的二级节点的 UID

        getData().stream()
                .filter(node -> node != null && node.getChildNode() != null && !node.getChildNode().isEmpty()) // 过滤出含有子节点的数据项
                .flatMap(root -> root.getChildNode().stream())          // 使用 flatMap 展平子节点列表
                .filter(SecondNode.class::isInstance)                // 过滤出二级节点
                .map(SecondNode.class::cast)                        // 将节点转换为 SecondNode 类型
                .filter(node -> isSelectable(uidSet, node))          // 过滤出可选择的二级节点
                .forEach(node -> addResult(uidSet, node));           // 将其加入结果列表并记录 UID

        return resultNodes;                                         // 返回收集到的用户选择结果
    }

    /**
     * 判断是否可选择（筛选条件）
     */
    public final boolean isSelectable(Set<String> uidSet, SecondNode node) {
        if (excludedNodes.contains(node)) {
            return false;
        }
        if (!node.isSelected()) {
            return false;
        }
        // uidSet holds the UIDs already added by addResult in this pass, so repeats are rejected.
        if (uidSet.contains(node.getPeerUid())) {
            return false;
        }
        return true;
    }

    /**
     * 添加到结果列表并记录 UID
     */
    public final void addResult(Set<String> uidSet, SecondNode node) {
        resultNodes.add(node);
        uidSet.add(node.getPeerUid());
    }


    public void setListener(ForwardNodeAdapter.onClickListener listener) {
        this.listener = listener;
    }

    public List<SecondNode> getResultNodes() {
        return resultNodes;
    }

    /**
     * Stores the caller's set itself, so later edits to it affect later collections. It must not
     * be null, because isSelectable calls contains on it.
     */
    public void setExcludedNodes(Set<SecondNode> excludedNodes) {
        this.excludedNodes = excludedNodes;
    }
}
