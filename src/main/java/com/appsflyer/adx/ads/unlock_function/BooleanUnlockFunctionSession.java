/*
 * Keeps a Boolean lock flag for one preference key: by default true means locked and false means
 * unlocked, and a missing key counts as locked. The base class handles timing and listeners, and
 * calls these hooks to read and write the flag.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.SharedPreferences;
import android.util.Log;

public class BooleanUnlockFunctionSession extends UnlockFunctionSession<Boolean> {
    String TAG = getClass().getSimpleName();

    public BooleanUnlockFunctionSession(SharedPreferences preferences, String key, int sectionLength) {
        super(preferences, key, sectionLength);
        // The base constructor has already run initDefaultValue and the first end-of-session
        // check, so the values logged here are the built-in ones.
        Log.wtf(TAG, "BooleanUnlockFunctionSession: " + defaultValue + " " + valueLock);
    }

    @Override
    protected void initDefaultValue() {
        setValueLock(true);
        setValueUnlock(false);
        setDefaultValue(true);
    }

    @Override
    public void initDefaultValue(Boolean valueLock, Boolean valueUnlock, Boolean defaultValue) {
        setValueLock(valueLock);
        setValueUnlock(valueUnlock);
        setDefaultValue(defaultValue);
    }

    @Override
    protected boolean isLockPreferences() {
        return preferences.getBoolean(key, defaultValue) == valueLock;
    }

    @Override
    protected void setLockPreferences() {
        preferences.edit().putBoolean(key, valueLock).apply();
    }

    @Override
    protected void setUnLockPreferences() {
        preferences.edit().putBoolean(key, valueUnlock).apply();
    }
}
