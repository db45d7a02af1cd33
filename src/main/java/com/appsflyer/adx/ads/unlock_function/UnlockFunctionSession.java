/*
 * Abstract time-limited unlock stored in SharedPreferences. Subclasses keep a lock or unlock value
 * under key, and the base class stores the session's end time in milliseconds under key +
 * "_end_at". setUnlock writes the unlock value and the end time, notifies listeners, and posts a
 * delayed check on a Handler. When that check runs, or whenever listeners are notified, an expired
 * session is written back to the lock value. Listeners receive the current state each time one is
 * added and on every change.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class UnlockFunctionSession<T> {
    String TAG = getClass().getSimpleName();
    protected SharedPreferences preferences;
    protected String key;
    private int sectionLength;
    protected T valueLock, valueUnlock, defaultValue;
    private List<OnLockChangedListener> listeners = new ArrayList<>();
    /**
     * Made with the no-argument constructor, so it posts to the Looper of the thread that builds
     * the session; for sessions built in the views' constructors, that is the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Auto check end session
     */
    private Runnable runnableEndSession = new Runnable() {
        @Override
        public void run() {
            Log.wtf(TAG, "run: runnableEndSession");
            notifyLockStateChanged();
        }
    };

    /**
     * initDefaultValue must run first, because scheduleEndSession reads the lock state, which
     * compares against valueLock and defaultValue.
     */
    public UnlockFunctionSession(SharedPreferences preferences, String key, int sectionLength) {
        this.preferences = preferences;
        this.key = key;
        this.sectionLength = sectionLength;
        initDefaultValue();
        scheduleEndSession();
    }

    protected abstract void initDefaultValue();
    public abstract void initDefaultValue(T valueLock, T valueUnlock, T defaultValue);

    private boolean isEnd() {
        long endSession = sessionEndAt();
        // A stored end of 0 means no unlock was ever recorded, and it never counts as ended. Any
        // other end counts only once the current time is strictly past it.
        return endSession > 0 && System.currentTimeMillis() > endSession;
    }

    private String keySessionUnlockAt() {
        return key + "_end_at";
    }

    private void lockIfSessionEnd() {
        if (isEnd()) {
            setLockPreferences();
            Log.wtf(TAG, "isLock: endSession " + isLockPreferences());
        }
    }

    private void notifyLockStateChanged() {
        lockIfSessionEnd();
        for (OnLockChangedListener listener : listeners) {
            listener.onLockChanged(isLockPreferences());
        }
    }

    private void scheduleEndSession() {
        if (!isLock()) {
            Log.wtf(TAG, "scheduleEndSession: " + sessionEndAt() + " " + System.currentTimeMillis());
            // The delay is the remaining time: for example, an end of 86,401,000 and a current
            // time of 1,000 give 86,400,000 ms. An end already past, or 0 while the state reads
            // unlocked, gives a negative delay, so the check runs on the next loop turn.
            handler.postDelayed(runnableEndSession, sessionEndAt() - System.currentTimeMillis());
        }
    }

    private long sessionEndAt() {
        return preferences.getLong(keySessionUnlockAt(), 0);
    }

    public void addOnLockChangedListener(OnLockChangedListener onLockChangedListener) {
        this.listeners.add(onLockChangedListener);
        notifyLockStateChanged();
    }

    public final boolean isLock() {
        return isLockPreferences();
    }

    protected abstract boolean isLockPreferences();

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final void setLock() {
        setLockPreferences();
        notifyLockStateChanged();
    }

    protected abstract void setLockPreferences();

    protected abstract void setUnLockPreferences();

    public final void setUnlock() {
        Log.wtf(TAG, "setUnlock: " );
        setUnlock(sectionLength);
    }

    public final void setUnlock(long durationMillis) {
        setUnLockPreferences();
        preferences.edit().putLong(keySessionUnlockAt(), System.currentTimeMillis() + durationMillis).apply();
        notifyLockStateChanged();
        scheduleEndSession();
    }

    public void setValueLock(T valueLock) {
        this.valueLock = valueLock;
    }

    public void setValueUnlock(T valueUnlock) {
        this.valueUnlock = valueUnlock;
    }

    public interface OnLockChangedListener {
        void onLockChanged(boolean isLock);
    }
}
