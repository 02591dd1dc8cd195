// Stand-in for XPopup's BottomListPopupView: a list of texts on the caller's layouts; a tap reports
// the item's position and text to the listener and dismisses.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    private final int bindLayoutId;
    private final int bindItemLayoutId;
    private final CharSequence title;
    private final String[] data;
    private final OnSelectListener listener;

    public BottomListPopupView(@NonNull Context context, int bindLayoutId, int bindItemLayoutId, CharSequence title,
                               String[] data, OnSelectListener listener) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        this.bindItemLayoutId = bindItemLayoutId;
        this.title = title;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId;
    }

    /**
     * Ids are found by name in the app's package, so the given layouts need recyclerView and
     * tv_text; XPopup uses its own list layout when bindLayoutId is 0, which fails to inflate
     * here.
     */
    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    @Override
    protected void onCreate() {
        TextView titleView = findViewById(id("tv_title"));
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        }
        RecyclerView list = findViewById(id("recyclerView"));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(bindItemLayoutId, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(id("tv_text"))).setText(data[position]);
                holder.itemView.setOnClickListener(v -> {
                    int at = holder.getBindingAdapterPosition();
                    if (listener != null) listener.onSelect(at, data[at]);
                    // This always dismisses after a tap, whereas XPopup dismisses only when
                    // autoDismiss is set.
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return data.length;
            }
        });
    }
}
