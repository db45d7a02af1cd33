/*
 * Calls a TickListener on this handler's looper thread, first after an initial delay and then
 * every interval milliseconds, by reposting message 0 after each tick while running. start clears
 * any pending tick before scheduling, so only one chain of ticks exists at a time. stop removes
 * pending ticks and clears the running flag, so the chain ends at the next tick.
 */
package com.camera.function.main.ui.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RepeatHandler extends Handler
{
    private boolean isRunning;
    private boolean isStopped;
    private long mDelayMillis;
    private TickListener tickListener;

    public RepeatHandler(Looper looper, TickListener listener)
    {
        super(looper);
        tickListener = listener;
        isStopped = true;
        isRunning = false;
    }

    public void handleMessage(Message message)
    {
        if (tickListener != null) {
            tickListener.onTick();
        }
        if (isRunning) {
            sendEmptyMessageDelayed(0, mDelayMillis);
        }
    }

    public void start(long initialDelay, long interval)
    {
        stop();
        isStopped = false;
        mDelayMillis = interval;
        isRunning = true;
        sendEmptyMessageDelayed(0, initialDelay);
    }

    public void stop()
    {
        while (hasMessages(0)) {
            removeMessages(0);
        }
        isRunning = false;
        isStopped = true;
    }

    public static abstract interface TickListener
    {
        public abstract void onTick();
    }
}
