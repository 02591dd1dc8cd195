/*
 * Gives typed access to the views of the team-detail screen: the team name, invite code, download
 * links, QR code image and the day, month and total figures. inflate builds the tree from
 * R.layout.activity_team_detail and hands the root to bind. bind looks up fourteen children by id
 * and passes them, in a fixed order, to the private constructor. getRoot returns the ScrollView at
 * the top.
 */
package cn.melvavel.im.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.melvavel.im.R;

public final class ActivityTeamDetailBinding implements ViewBinding {
    /**
     * The root here is a ScrollView, so bind casts to that type and getRoot returns it.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView ivLeftBack;

    @NonNull
    public final TextView peopleLayout;

    /**
     * Declared as TextView despite the Iv suffix; ivLeftBack and teamDetailsEditNameIv are
     * TextViews too.
     */
    @NonNull
    public final TextView teamDetailsDownloadLinksCopyIv;

    @NonNull
    public final TextView teamDetailsDownloadLinksTv;

    @NonNull
    public final TextView teamDetailsEditNameIv;

    @NonNull
    public final TextView teamDetailsInviteCodeCopyIv;

    @NonNull
    public final TextView teamDetailsInviteCodeTv;

    @NonNull
    public final TextView teamDetailsMonthTv;

    @NonNull
    public final TextView teamDetailsNameTv;

    /**
     * The only ImageView among the fields; the layout must hold an ImageView under this id, or the
     * cast in bind fails.
     */
    @NonNull
    public final ImageView teamDetailsQrcodeIv;

    @NonNull
    public final TextView teamDetailsSetTopTv;

    @NonNull
    public final TextView teamDetailsTodayTv;

    @NonNull
    public final TextView teamDetailsTotalTv;

    @NonNull
    public final TextView teamDetailsYesterdayTv;

    /**
     * All fields but the QR code share the type TextView, so swapping two arguments here or in
     * bind would still compile and show data in the wrong view; keep the order the same in both.
     */
    private ActivityTeamDetailBinding(@NonNull ScrollView rootView, @NonNull TextView ivLeftBack, @NonNull TextView peopleLayout, @NonNull TextView teamDetailsDownloadLinksCopyIv, @NonNull TextView teamDetailsDownloadLinksTv, @NonNull TextView teamDetailsEditNameIv, @NonNull TextView teamDetailsInviteCodeCopyIv, @NonNull TextView teamDetailsInviteCodeTv, @NonNull TextView teamDetailsMonthTv, @NonNull TextView teamDetailsNameTv, @NonNull ImageView teamDetailsQrcodeIv, @NonNull TextView teamDetailsSetTopTv, @NonNull TextView teamDetailsTodayTv, @NonNull TextView teamDetailsTotalTv, @NonNull TextView teamDetailsYesterdayTv) {
        this.rootView = rootView;
        this.ivLeftBack = ivLeftBack;
        this.peopleLayout = peopleLayout;
        this.teamDetailsDownloadLinksCopyIv = teamDetailsDownloadLinksCopyIv;
        this.teamDetailsDownloadLinksTv = teamDetailsDownloadLinksTv;
        this.teamDetailsEditNameIv = teamDetailsEditNameIv;
        this.teamDetailsInviteCodeCopyIv = teamDetailsInviteCodeCopyIv;
        this.teamDetailsInviteCodeTv = teamDetailsInviteCodeTv;
        this.teamDetailsMonthTv = teamDetailsMonthTv;
        this.teamDetailsNameTv = teamDetailsNameTv;
        this.teamDetailsQrcodeIv = teamDetailsQrcodeIv;
        this.teamDetailsSetTopTv = teamDetailsSetTopTv;
        this.teamDetailsTodayTv = teamDetailsTodayTv;
        this.teamDetailsTotalTv = teamDetailsTotalTv;
        this.teamDetailsYesterdayTv = teamDetailsYesterdayTv;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout params are not resolved against any container and nothing
     * is attached.
     */
    @NonNull
    public static ActivityTeamDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTeamDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The false flag keeps the inflater from adding the root itself; adding happens only in
        // the branch below.
        View root = inflater.inflate(R.layout.activity_team_detail, parent, false);
        // Needs a non-null parent when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTeamDetailBinding bind(@NonNull View rootView) {
        // Each result of findViewById is cast to the type of its constructor parameter, so a
        // layout whose view under an id has another type fails here with ClassCastException.
        return new ActivityTeamDetailBinding((ScrollView) rootView,
                rootView.findViewById(R.id.iv_left_back),
                rootView.findViewById(R.id.people_layout),
                rootView.findViewById(R.id.team_details_download_links_copy_iv),
                rootView.findViewById(R.id.team_details_download_links_tv),
                rootView.findViewById(R.id.team_details_edit_name_iv),
                rootView.findViewById(R.id.team_details_invite_code_copy_iv),
                rootView.findViewById(R.id.team_details_invite_code_tv),
                rootView.findViewById(R.id.team_details_month_tv),
                rootView.findViewById(R.id.team_details_name_tv),
                rootView.findViewById(R.id.team_details_qrcode_iv),
                rootView.findViewById(R.id.team_details_set_top_tv),
                rootView.findViewById(R.id.team_details_today_tv),
                rootView.findViewById(R.id.team_details_total_tv),
                rootView.findViewById(R.id.team_details_yesterday_tv));
    }
}
