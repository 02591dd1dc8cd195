package com.owen.im.internal.model.message;

/** A game sticker message's content: the game (1 dice, 2 finger game), its result and status ("1" once played). */
public class GameStickersMsgContent {
    private int gameType;
    private String result;
    private String status;

    /**
     * Stores all three values as given. Nothing checks that result or status fits gameType.
     */
    public static GameStickersMsgContent obtain(int gameType, String result, String status) {
        GameStickersMsgContent content = new GameStickersMsgContent();
        content.gameType = gameType;
        content.result = result;
        content.status = status;
        return content;
    }
}
