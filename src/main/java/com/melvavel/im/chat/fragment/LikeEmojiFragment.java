/*
 * Shows the stickers held by the EmojiManage singleton in a four-column grid and reports a tapped
 * sticker to the listener that newInstance was given. onCreateView wires the adapter and fills it
 * once, and refresh can be called again later to show the current sticker list.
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
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.adapter.FrgStickersMallFeaturedRvAdapter;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.im.chat.view.CustomGridLayoutManager;

import java.util.ArrayList;

/** The emoji panel's second page: the user's stickers. */
public class LikeEmojiFragment extends Fragment {
    private EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;
    /**
     * Created with the fragment, so refresh can set data before the view exists; the grid shows
     * that data once onCreateView attaches this adapter.
     */
    private final FrgStickersMallFeaturedRvAdapter adapter = new FrgStickersMallFeaturedRvAdapter();

    public static LikeEmojiFragment newInstance(int position, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        LikeEmojiFragment fragment = new LikeEmojiFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        // The tap's position indexes the adapter's current list, so the reported sticker is the
        // one shown in that cell.
        adapter.setOnItemClickListener((a, v, position) -> listener.onStickerClick(adapter.getItem(position)));
        RecyclerView recyclerView = view.findViewById(R.id.rv_emoji);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        refresh();
        return view;
    }

    public void refresh() {
        // Copies the shared list, so later changes to EmojiManage's stickers reach the grid only
        // on the next refresh.
        adapter.setList(new ArrayList<>(EmojiManage.getInstance().stickers));
    }
}
