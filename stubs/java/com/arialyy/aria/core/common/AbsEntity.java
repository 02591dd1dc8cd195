// Stand-in for Aria's AbsEntity (see Aria): a task's record and its state.
package com.arialyy.aria.core.common;

public abstract class AbsEntity {
    public static final int STATE_OTHER = -1, STATE_FAIL = 0, STATE_COMPLETE = 1, STATE_STOP = 2, STATE_WAIT = 3,
            STATE_RUNNING = 4, STATE_PRE = 5, STATE_POST_PRE = 6, STATE_CANCEL = 7;

    public volatile int state = STATE_WAIT;

    public int getState() {
        return state;
    }
}
