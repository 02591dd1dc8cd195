package com.dradario.network.race.base;

/**
 * One failure met while getting the connection config: where (tag) and what (the cause's text,
 * which unlike the Throwable itself can be written to the JSON cache).
 */
public class RaceFailure {
    private final String tag;
    private final String message;

    public RaceFailure(String tag, Throwable cause) {
        this.tag = tag;
        // String.valueOf turns a null cause into "null". Otherwise it uses the Throwable's
        // toString: class name plus message.
        this.message = String.valueOf(cause);
    }

    @Override
    public String toString() {
        return tag + ": " + message;
    }
}
