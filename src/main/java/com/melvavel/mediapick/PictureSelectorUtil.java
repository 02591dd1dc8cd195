package com.melvavel.mediapick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.melvavel.jimsdk.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Opens PictureSelector's gallery. */
public class PictureSelectorUtil {
    /** Picks one image; the result carries a JPEG copy at its compress path. */
    public static void q(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        PictureSelector.create(activity).openGallery(SelectMimeType.ofImage()).setMaxSelectNum(1)
                .setImageEngine(IMAGE_ENGINE).setCompressEngine((CompressFileEngine) PictureSelectorUtil::compress).forResult(listener);
    }

    /** Writes each image as a JPEG of quality 80 into the cache; a failed one is reported with a null path. */
    static void compress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        for (Uri uri : source) {
            File out = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream stream = new FileOutputStream(out)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                call.onCallback(uri.toString(), bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream) ? out.getPath() : null);
            } catch (IOException e) {
                call.onCallback(uri.toString(), null);
            }
        }
    }

    private static final ImageEngine IMAGE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            ImageLoader.getInstance().load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            ImageLoader.getInstance().load(url).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            ImageLoader.getInstance().load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            ImageLoader.getInstance().load(url).into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
        }

        @Override
        public void resumeRequests(Context context) {
        }
    };
}
