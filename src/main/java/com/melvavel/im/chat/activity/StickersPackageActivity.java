/*
 * The page is a single add button. A tap reads the package id from the extras and the user's uid
 * from SpManager, then sends StickersPackageUsedAddApi. On success it returns the id and closes.
 * Both start overloads build their Intent through createIntent, but only the launcher one hands
 * the result back to a caller.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.StickersPackageUsedAddApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

/**
 * A sticker package's page: its add button adds the package to the user's packages and returns
 * RESULT_OK with the package's id as "addedPackageId".
 */
public class StickersPackageActivity extends AppCompatActivity {

    /**
     * Started with plain startActivity, so no caller receives the RESULT_OK this screen sets.
     */
    public static void start(Activity activity, String chatId, String packageId) {
        activity.startActivity(createIntent(activity, chatId, packageId));
    }

    /**
     * The caller's registered launcher receives RESULT_OK and addedPackageId once the add
     * succeeds.
     */
    public static void start(Activity activity, String chatId, String packageId, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(createIntent(activity, chatId, packageId));
    }

    private static Intent createIntent(Activity activity, String chatId, String packageId) {
        return new Intent(activity, StickersPackageActivity.class)
                .putExtra("chatId", chatId)
                .putExtra("packageId", packageId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button addButton = new Button(this);
        addButton.setText(R.string.chat_emoji_add_to);
        addButton.setOnClickListener(v -> addPackage());
        setContentView(addButton);
    }

    private void addPackage() {
        String packageId = getIntent().getStringExtra("packageId");
        // When no user info is stored, the request is sent with an empty uid instead of failing on
        // null.
        UserInfoApi.UserInfo user = SpManager.getInstance().getUserInfo();
        HttpEngine.request(this, new StickersPackageUsedAddApi()
                        .uid(user == null ? "" : user.getUserUid())
                        .packageId(packageId),
                new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<String> result) {
                        // Returns the same packageId the request was sent with, so the caller can
                        // mark exactly that package as added.
                        setResult(RESULT_OK, new Intent().putExtra("addedPackageId", packageId));
                        finish();
                    }
                });
    }
}
