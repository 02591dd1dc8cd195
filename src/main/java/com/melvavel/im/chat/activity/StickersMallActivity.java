/*
 * Hosts two StickersMallFragment instances for the same chat, told apart by their first argument.
 * The value 1 goes into the featured container and 0 into the package container. Each fragment
 * receives the chat id from the launch extras.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.fragment.StickersMallFragment;

/**
 * The sticker store: the featured stickers above, the sticker packages below.
 */
public class StickersMallActivity extends AppCompatActivity {

    public static void start(Context context, String chatId) {
        Intent intent = new Intent(context, StickersMallActivity.class);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_mall);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them itself, and adding them again would stack duplicates in both containers.
        if (savedInstanceState == null) {
            String chatId = getIntent().getStringExtra("chatId");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_featured, StickersMallFragment.newInstance(1, chatId))
                    .add(R.id.fl_package, StickersMallFragment.newInstance(0, chatId))
                    .commit();
        }
    }
}
