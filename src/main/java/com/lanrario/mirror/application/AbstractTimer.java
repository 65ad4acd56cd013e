package com.lanrario.mirror.application;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends one message code to a handler at a fixed interval, on a java.util.Timer, until stopped.
 */
public abstract class AbstractTimer {
    private Timer mTimer;
    private Handler mHandler;
    private int mWhat;
    private int mTimeInterval;

    public AbstractTimer(Context context) {
    }

    public void setTimeInterval(int ms) {
        mTimeInterval = ms;
    }

    public void setHandler(Handler handler, int what) {
        mHandler = handler;
        mWhat = what;
    }

    /**
     * Starting again restarts the timer, so only one runs at a time.
     */
    public void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(mWhat);
            }
        }, mTimeInterval, mTimeInterval);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
