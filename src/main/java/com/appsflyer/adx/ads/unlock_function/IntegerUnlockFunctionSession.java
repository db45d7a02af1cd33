/*
 * Keeps an Integer lock value for one preference key, with 1 as locked and 0 as unlocked; a
 * missing key reads as 1 unless other values are set. The base class uses these hooks for every
 * lock check and change.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.SharedPreferences;

public class IntegerUnlockFunctionSession extends UnlockFunctionSession<Integer> {

    public IntegerUnlockFunctionSession(SharedPreferences preferences, String key, int sectionLength) {
        super(preferences, key, sectionLength);
    }

    @Override
    protected void initDefaultValue() {
        setValueLock(1);
        setValueUnlock(0);
        setDefaultValue(1);
    }

    @Override
    public void initDefaultValue(Integer valueLock, Integer valueUnlock, Integer defaultValue) {
        setValueLock(valueLock);
        setValueUnlock(valueUnlock);
        setDefaultValue(defaultValue);
    }

    @Override
    protected boolean isLockPreferences() {
        // getInt returns an int, so == unboxes valueLock and compares numbers, not Integer
        // identity.
        return preferences.getInt(key, defaultValue) == valueLock;
    }

    @Override
    protected void setLockPreferences() {
        preferences.edit().putInt(key, valueLock).apply();
    }

    @Override
    protected void setUnLockPreferences() {
        preferences.edit().putInt(key, valueUnlock).apply();
    }
}
