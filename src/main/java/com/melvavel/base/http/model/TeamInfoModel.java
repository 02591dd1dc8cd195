package com.melvavel.base.http.model;

/** Invite counts of one team or of all of a user's teams; a single team also has its details. */
public class TeamInfoModel {
    /**
     * When the counts cover all of a user's teams, teamName, inviteCode and registerHtml are not
     * part of the reply.
     */
    private String teamName;
    private int totalInviteNum;
    private int yesterdayInviteNum;
    private int todayInviteNum;
    private int mouthInviteCount;
    private String inviteCode;
    private String registerHtml;

    public String getTeamName() {
        return teamName;
    }

    public int getTotalInviteNum() {
        return totalInviteNum;
    }

    public int getYesterdayInviteNum() {
        return yesterdayInviteNum;
    }

    public int getTodayInviteNum() {
        return todayInviteNum;
    }

    public int getMouthInviteCount() {
        return mouthInviteCount;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getRegisterHtml() {
        return registerHtml;
    }
}
