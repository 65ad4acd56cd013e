/*
 * Configures the inherited timer with an interval of 1000 as soon as it is constructed.
 */
package com.lanrario.mirror.application;

import android.content.Context;

public class SingleSecondTimer extends AbstractTimer {
    public SingleSecondTimer(Context context) {
        super(context);
        setTimeInterval(1000);
    }
}
