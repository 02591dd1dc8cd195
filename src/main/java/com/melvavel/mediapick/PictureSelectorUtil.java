package com.melvavel.mediapick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Picking photos and videos from the gallery, and the small images made from them. */
public final class PictureSelectorUtil {
    /**
     * The longest side a thumbnail aims for, in pixels. Sampling steps by powers of two, so the
     * result ends at or under this.
     */
    private static final int THUMBNAIL_SIZE = 320;

    /** Shows picked media by their Uri. */
    private static final ImageEngine IMAGE_ENGINE = new ImageEngine() {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            // setImageURI decodes the full image on the calling thread. There is no request queue,
            // so pause and resume do nothing.
            imageView.setImageURI(Uri.parse(url));
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            imageView.setImageURI(Uri.parse(url));
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            imageView.setImageURI(Uri.parse(url));
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            imageView.setImageURI(Uri.parse(url));
        }

        @Override
        public void pauseRequests(Context context) {
        }

        @Override
        public void resumeRequests(Context context) {
        }
    };

    public interface OnThumbnailListener {
        void onThumbnail(String fileName, String path);
    }

    private PictureSelectorUtil() {
    }

    /** The gallery of photos and videos; files above maxMB megabytes cannot be chosen. */
    public static void openGallery(Activity activity, long maxMB, OnResultCallbackListener<LocalMedia> listener) {
        // maxMB is turned into kilobytes: 20 MB gives 20480.
        PictureSelector.create(activity).openGallery(SelectMimeType.ofAll()).setImageEngine(IMAGE_ENGINE)
                .setSelectMaxFileSize(maxMB * 1024).forResult(listener);
    }

    /** One image from the gallery; the result carries a JPEG copy at its compress path. */
    public static void openImageGallery(Activity activity, OnResultCallbackListener<LocalMedia> listener) {
        // The cast picks the file compress engine overload for the method reference.
        PictureSelector.create(activity).openGallery(SelectMimeType.ofImage()).setMaxSelectNum(1).setImageEngine(IMAGE_ENGINE)
                .setCompressEngine((CompressFileEngine) PictureSelectorUtil::compress).forResult(listener);
    }

    /** Writes each image as a JPEG beside the app's cache; a failed one is reported with a null path. */
    static void compress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        // Each source gets exactly one answer, keyed by its Uri string.
        for (Uri uri : source) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Decoded at full size and written as JPEG at quality 80. nanoTime keeps the names
                // apart. A failed decode gives a null bitmap, which is reported with a null path.
                call.onCallback(uri.toString(), save(context, BitmapFactory.decodeStream(in), "compress_" + System.nanoTime() + ".jpg").getPath());
            } catch (IOException | RuntimeException e) {
                call.onCallback(uri.toString(), null);
            }
        }
    }

    public static File getFile(Context context, LocalMedia media) {
        return new File(media.getRealPath());
    }

    /** A JPEG of the video's first frame, beside the app's cache; null when no frame can be read. */
    public static File createVideoThumbnail(Context context, File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            // Takes the frame nearest the start. A null frame becomes an IOException in save, so
            // the result is null. Names are the video's name plus ".jpg", so a video with the same
            // name overwrites the earlier thumbnail.
            return save(context, retriever.getFrameAtTime(0), video.getName() + ".jpg");
        } catch (RuntimeException | IOException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // nothing held
            }
        }
    }

    /** A small copy of the image (at most 320 px a side), handed to the listener with its name and path. */
    public static void generateThumbnail(Context context, File image, OnThumbnailListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size, and no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        // Doubles until the long side fits: 4000 x 3000 goes 4000, 2000, 1000, 500, 250, so
        // inSampleSize ends at 16. An unreadable file leaves outWidth at -1, so it stays 1.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > THUMBNAIL_SIZE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try {
            // A failed decode or write falls back to the original file, so the listener is always
            // called exactly once.
            File thumbnail = save(context, BitmapFactory.decodeFile(image.getPath(), options), "thumb_" + image.getName());
            listener.onThumbnail(thumbnail.getName(), thumbnail.getPath());
        } catch (IOException | RuntimeException e) {
            listener.onThumbnail(image.getName(), image.getPath());
        }
    }

    private static File save(Context context, Bitmap bitmap, String name) throws IOException {
        // A null bitmap becomes an IOException, so the callers' catch covers it.
        if (bitmap == null) throw new IOException("no image to save");
        File file = new File(new File(context.getCacheDir(), "thumbnails"), name);
        // Creates the thumbnails folder on first use. An existing folder is left as is, and a
        // same-named file is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Always written as JPEG at quality 80, whatever extension the name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }
}
