package com.lanrario.mirror.application;

import android.content.Context;

/**
 * Ticks every second; the player screen stores the play position on each tick and shows its
 * loading panel while the position does not move.
 */
public class CheckDelayTimer extends SingleSecondTimer {
    private int mPos;

    public CheckDelayTimer(Context context) {
        super(context);
    }

    public void setPos(int pos) {
        mPos = pos;
    }

    public boolean isDelay(int pos) {
        return pos == mPos;
    }
}
