/*
 * View binding for the file detail screen: a LinearLayout root with a download button, name, size
 * and extension labels, a thumbnail frame, a progress area with text and a ProgressBar, and a
 * not-supported label. bind looks up eleven views by id without checking them and passes them by
 * position to the private constructor. inflate inflates the layout unattached, adds it to the
 * parent only when asked, then binds.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.melvavel.im.chat.R;

public final class ActivityFileDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout btDownload;
    @NonNull
    public final TextView tvFileName;
    @NonNull
    public final TextView tvFileSize;
    @NonNull
    public final TextView tvFileExtension;
    @NonNull
    public final FrameLayout ivThumbFile;
    @NonNull
    public final LinearLayout areaTvProgress;
    @NonNull
    public final TextView tvNotSupport;
    @NonNull
    public final TextView tvDownloadProgress;
    @NonNull
    public final TextView tvProgressSize;
    @NonNull
    public final TextView tvProgressTotal;
    @NonNull
    public final ProgressBar pbDownloadProgress;

    /**
     * Parameters are positional and several share a type (two FrameLayouts, seven TextViews), so
     * swapping same-typed arguments in bind still compiles but wires the wrong views.
     */
    private ActivityFileDetailBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout btDownload, @NonNull TextView tvFileName, @NonNull TextView tvFileSize, @NonNull TextView tvFileExtension, @NonNull FrameLayout ivThumbFile, @NonNull LinearLayout areaTvProgress, @NonNull TextView tvNotSupport, @NonNull TextView tvDownloadProgress, @NonNull TextView tvProgressSize, @NonNull TextView tvProgressTotal, @NonNull ProgressBar pbDownloadProgress) {
        this.rootView = rootView;
        this.btDownload = btDownload;
        this.tvFileName = tvFileName;
        this.tvFileSize = tvFileSize;
        this.tvFileExtension = tvFileExtension;
        this.ivThumbFile = ivThumbFile;
        this.areaTvProgress = areaTvProgress;
        this.tvNotSupport = tvNotSupport;
        this.tvDownloadProgress = tvDownloadProgress;
        this.tvProgressSize = tvProgressSize;
        this.tvProgressTotal = tvProgressTotal;
        this.pbDownloadProgress = pbDownloadProgress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_file_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFileDetailBinding bind(@NonNull View rootView) {
        // Each lookup infers its type from the matching parameter, so a view of another class
        // throws ClassCastException, and an absent id passes null.
        return new ActivityFileDetailBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.bt_download),
                rootView.findViewById(R.id.tv_file_name),
                rootView.findViewById(R.id.tv_file_size),
                rootView.findViewById(R.id.tv_file_extension),
                rootView.findViewById(R.id.iv_thumb_file),
                rootView.findViewById(R.id.area_tv_progress),
                rootView.findViewById(R.id.tv_not_support),
                rootView.findViewById(R.id.tv_download_progress),
                rootView.findViewById(R.id.tv_progress_size),
                rootView.findViewById(R.id.tv_progress_total),
                rootView.findViewById(R.id.pb_download_progress));
    }
}
