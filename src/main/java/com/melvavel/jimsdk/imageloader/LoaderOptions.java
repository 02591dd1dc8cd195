/*
 * Collects display options through chained setters. into then shows the placeholder, tags the view
 * with the URL, downloads and decodes the image on the network executor, and applies the result on
 * the UI thread. The tag lets a reused view ignore a load that was meant for an earlier URL.
 */
package com.melvavel.jimsdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.blankj.utilcode.util.ThreadUtils;
import com.owen.im.manager.ThreadManager;

import java.io.InputStream;
import java.net.URL;

/** One image load: shows the placeholder, fetches the URL off the main thread, then the image or the error drawable. */
public final class LoaderOptions {
    private final String url;
    private boolean circle;
    private boolean centerCrop;
    private int placeholder;
    private int error;
    /**
     * Zero means square corners; when circle is set, it wins over any radius.
     */
    private int radius;

    LoaderOptions(String url) {
        this.url = url;
    }

    public LoaderOptions circle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public LoaderOptions centerCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public LoaderOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public LoaderOptions error(int resId) {
        error = resId;
        return this;
    }

    public void into(ImageView view) {
        if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (placeholder != 0) view.setImageResource(placeholder);
        view.setTag(url);
        // A null or empty URL goes straight to the error drawable without a download; because the
        // tag is already set to it, any earlier load for this view is dropped on arrival.
        if (url == null || url.isEmpty()) {
            if (error != 0) view.setImageResource(error);
            return;
        }
        ThreadManager.getNetworkExecutor().execute(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Any download or decode failure ends in the error drawable, as does a null bitmap
                // from decodeStream.
                bitmap = null;
            }
            Bitmap loaded = bitmap;
            ThreadUtils.runOnUiThread(() -> {
                // If the view was bound to another URL in the meantime, this result is stale and
                // is discarded.
                if (!url.equals(view.getTag())) return;
                if (loaded == null) {
                    if (error != 0) view.setImageResource(error);
                } else if (circle || radius > 0) {
                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(view.getResources(), loaded);
                    if (circle) round.setCircular(true);
                    else round.setCornerRadius(radius);
                    view.setImageDrawable(round);
                } else {
                    view.setImageBitmap(loaded);
                }
            });
        });
    }

    /** Rounds the image's corners by radius px. */
    public LoaderOptions radius(int radius) {
        this.radius = radius;
        return this;
    }
}
