/*
 * Shows a broadcast's chosen recipients as text cells, with a trailing "+" cell when canAdd is
 * set. The list is held by reference: setData swaps it and redraws every cell, and getData hands
 * back that same list. Taps go to one listener, which gets the position and whether "+" was hit.
 */
package com.melvavel.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.ContactSelectVO;

import java.util.ArrayList;
import java.util.List;

/** A broadcast's chosen recipients; when adding is allowed, a last "+" cell asks for more. */
public class GroupSendSelectMemberAdapter extends RecyclerView.Adapter<GroupSendSelectMemberAdapter.Holder> {
    private final boolean canAdd;
    /**
     * Starts empty, so the count is 0, or 1 with canAdd, before setData. It must never be null,
     * since getItemCount reads its size.
     */
    private List<ContactSelectVO> data = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /** isChecked: the "+" cell was tapped. */
        void onItemClick(int position, boolean isChecked);
    }

    public GroupSendSelectMemberAdapter(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public List<ContactSelectVO> getData() {
        return data;
    }

    public void setData(List<ContactSelectVO> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 3 recipients with canAdd give 4 cells, the last being "+".
        return data.size() + (canAdd ? 1 : 0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_bottom_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Only the extra cell sits at data.size(); with canAdd false, no position reaches it.
        boolean add = position == data.size();
        holder.text.setText(add ? "+" : data.get(position).getName());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, since it can shift after binding, while add stays
            // as it was bound.
            if (listener != null) listener.onItemClick(holder.getBindingAdapterPosition(), add);
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_text);
        }
    }
}
