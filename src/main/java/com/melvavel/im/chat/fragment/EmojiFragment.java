/*
 * Builds the first emoji page: an eight-column grid with one entry per resource ID in
 * EmojiInputFilter.emojiResIds, plus a delete key. Taps on an emoji and on the delete key both go
 * to the listener given to newInstance.
 */
package com.melvavel.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiAdapter;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.view.CustomGridLayoutManager;
import com.melvavel.im.chat.view.emoji.EmojiInputFilter;

import java.util.ArrayList;
import java.util.List;

/** The emoji panel's first page: the emoji grid, and a delete key. */
public class EmojiFragment extends Fragment {
    private EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;

    public static EmojiFragment newInstance(int position, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        EmojiFragment fragment = new EmojiFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        List<EmojiBean> emojis = new ArrayList<>();
        // Each entry keeps its resource ID and its index i in the array, so the grid order matches
        // emojiResIds.
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            emojis.add(new EmojiBean(EmojiInputFilter.emojiResIds[i], 1, i));
        }
        EmojiAdapter adapter = new EmojiAdapter(emojis);
        // The tapped view and the entry at the same index go to the listener.
        adapter.setOnItemClickListener((a, v, position) -> listener.onEmojiClick(v, emojis.get(position)));
        RecyclerView recyclerView = view.findViewById(R.id.rv_emoji);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 8));
        recyclerView.setAdapter(adapter);
        View delete = view.findViewById(R.id.tv_delete);
        delete.setVisibility(View.VISIBLE);
        // tv_delete is made visible here, and a tap on it calls onMoreClick on the listener.
        delete.setOnClickListener(v -> listener.onMoreClick());
        return view;
    }
}
