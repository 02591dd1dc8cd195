package com.melvavel.jimsdk.jetim.model.content.chat;

/** A game sticker's content: the game (1 dice, 2 rock-paper-scissors), its result, and status "1" once its roll has played. */
public class MsgGameStickersContent extends MsgBaseContent {
    private int gameType;
    private String result;
    private String status;

    /**
     * result and status are strings, as the content JSON holds them. gameType uses the codes in
     * the class comment.
     */
    public MsgGameStickersContent(int gameType, String result, String status) {
        this.gameType = gameType;
        this.result = result;
        this.status = status;
    }

    public int getGameType() {
        return gameType;
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    private String displayResult;
    private int displayType;

    /**
     * "1" marks the roll as played. No other value is given a meaning here.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /** The result shown once the roll has played, and the game it was shown for. */
    public void setDisplayResult(String displayResult) {
        this.displayResult = displayResult;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
