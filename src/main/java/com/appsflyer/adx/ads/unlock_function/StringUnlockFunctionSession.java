/*
 * Keeps a String lock value for one preference key, with "true" as locked and "false" as unlocked;
 * by default a missing key reads as "true". The base class calls these hooks for every check and
 * change.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.SharedPreferences;

public class StringUnlockFunctionSession extends UnlockFunctionSession<String> {
    public StringUnlockFunctionSession(SharedPreferences preferences, String key, int sectionLength) {
        super(preferences, key, sectionLength);
    }

    @Override
    protected void initDefaultValue() {
        setValueLock("true");
        setValueUnlock("false");
        setDefaultValue("true");
    }

    @Override
    public void initDefaultValue(String valueLock, String valueUnlock, String defaultValue) {
        setValueLock(valueLock);
        setValueUnlock(valueUnlock);
        setDefaultValue(defaultValue);
    }

    @Override
    protected boolean isLockPreferences() {
        // A missing key yields defaultValue; equals compares content case-sensitively, so a stored
        // "TRUE" does not match "true".
        return preferences.getString(key, defaultValue).equals(valueLock);
    }

    @Override
    protected void setLockPreferences() {
        preferences.edit().putString(key, valueLock).apply();
    }

    @Override
    protected void setUnLockPreferences() {
        preferences.edit().putString(key, valueUnlock).apply();
    }
}
