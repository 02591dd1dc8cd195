package com.melvavel.base.view.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** A link from a chat message, shown in a web view. */
public class ChatLinkActivity extends AppCompatActivity {
    /** type: where the link came from (1: a chat message); clientSeq: that message. */
    public static void start(Activity activity, int type, String url, String clientSeq) {
        // Started from an Activity, so the screen joins the caller's task.
        activity.startActivity(new Intent(activity, ChatLinkActivity.class)
                .putExtra("type", type).putExtra("url", url).putExtra("clientSeq", clientSeq));
    }

    /** A link of the chat's link bar: its url, title, icon and id. */
    public static void start(Context context, int type, String url, String title, String icon, String linkId) {
        context.startActivity(new Intent(context, ChatLinkActivity.class).putExtra("type", type).putExtra("url", url)
                .putExtra("title", title).putExtra("icon", icon).putExtra("linkId", linkId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code with no layout; the web view is the whole screen.
        WebView webView = new WebView(this);
        setContentView(webView);
        // The page shown is the url extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
