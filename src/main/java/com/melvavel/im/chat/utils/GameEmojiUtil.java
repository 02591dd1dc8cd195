package com.melvavel.im.chat.utils;

import java.util.concurrent.ThreadLocalRandom;

/** The results of the game stickers: a dice roll 1-6, a finger game 1-3 (rock, scissors, paper). */
public final class GameEmojiUtil {
    public static int randomDice() {
        // The upper bound is exclusive, so 7 gives 1 to 6.
        return ThreadLocalRandom.current().nextInt(1, 7);
    }

    public static int randomFinger() {
        // The upper bound is exclusive, so 4 gives 1 to 3.
        return ThreadLocalRandom.current().nextInt(1, 4);
    }
}
