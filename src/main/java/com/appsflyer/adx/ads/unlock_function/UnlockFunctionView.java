/*
 * Button whose text shows whether a persisted lock session is locked. XML attributes choose the
 * preference file, key, value type, lock and unlock values, session length and both texts. The
 * constructor builds the matching typed session, registers itself as listener and wraps the
 * session in an UnlockWithRewardAds; initWith does the same for a session built in code. A click
 * while locked starts the ad-based unlock, and a click while unlocked is forwarded to the listener
 * kept by setOnClickListener.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class UnlockFunctionView extends Button implements View.OnClickListener, UnlockFunctionSession.OnLockChangedListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Stays null after the one-argument constructor, or with a null attribute set, until initWith
     * runs; onClick and isLock dereference it.
     */
    private Unlocker unlockWithRewardAds;
    private OnClickListener listenerUnlocked;
    private String titleLock = "Unlock";
    private String titleUnlock = "Unlocked";
    /**
     * Fallback length in milliseconds: 24*60*60*1000 = 86,400,000, which is one day.
     */
    private int sessionLength = 24 * 60 * 60 * 1000;

    public UnlockFunctionView(Context context) {
        super(context);
        initButton();
    }

    public UnlockFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String fileConfig = attrs.getAttributeValue("http://red.com/ui/scheme", "file_config");
            String key = attrs.getAttributeValue("http://red.com/ui/scheme", "key");
            // Without a type attribute BOOLEAN is used; valueOf throws IllegalArgumentException
            // for text that is not an exact constant name such as BOOLEAN or INT.
            TypeClass typeClass = TypeClass.valueOf(getAttributeValue(attrs, "http://red.com/ui/scheme", "type", TypeClass.BOOLEAN.name()));
            String valueUnlock = getAttributeValue(attrs, "http://red.com/ui/scheme", "value_unlock", null);
            String valueLock = getAttributeValue(attrs, "http://red.com/ui/scheme", "value_lock", null);
            String defaultValue = getAttributeValue(attrs, "http://red.com/ui/scheme", "default_value", null);
            // The attribute is named section_length, but it sets the session length in
            // milliseconds.
            sessionLength = attrs.getAttributeIntValue("http://red.com/ui/scheme", "section_length", sessionLength);
            titleLock = getAttributeValue(attrs, "http://red.com/ui/scheme", "title_lock", titleLock);
            titleUnlock = getAttributeValue(attrs, "http://red.com/ui/scheme", "title_unlock", titleUnlock);
            Log.wtf(TAG, "UnlockFunctionView: " + fileConfig);
            SharedPreferences sharedPreferences = getSharedPreferences(fileConfig);
            UnlockFunctionSession<?> unlockFunctionSession;
            if (typeClass == TypeClass.BOOLEAN) {
                BooleanUnlockFunctionSession session = new BooleanUnlockFunctionSession(sharedPreferences, key, sessionLength);
                // All three values must be given for any of them to apply. They apply after the
                // session constructor has already checked the lock state with its built-in values.
                // With the BOOLEAN type, any text except a case-insensitive "true" parses to
                // false.
                if (valueLock != null && valueUnlock != null && defaultValue != null) {
                    session.setValueLock(Boolean.parseBoolean(valueLock));
                    session.setValueUnlock(Boolean.parseBoolean(valueUnlock));
                    session.setDefaultValue(Boolean.parseBoolean(defaultValue));
                }
                unlockFunctionSession = session;
            } else if (typeClass == TypeClass.INT) {
                IntegerUnlockFunctionSession session = new IntegerUnlockFunctionSession(sharedPreferences, key, sessionLength);
                if (valueLock != null && valueUnlock != null && defaultValue != null) {
                    // Non-numeric text makes Integer.parseInt throw, which fails the view's
                    // inflation.
                    session.setValueLock(Integer.parseInt(valueLock));
                    session.setValueUnlock(Integer.parseInt(valueUnlock));
                    session.setDefaultValue(Integer.parseInt(defaultValue));
                }
                unlockFunctionSession = session;
            } else {
                StringUnlockFunctionSession session = new StringUnlockFunctionSession(sharedPreferences, key, sessionLength);
                if (valueLock != null && valueUnlock != null && defaultValue != null) {
                    session.setValueLock(valueLock);
                    session.setValueUnlock(valueUnlock);
                    session.setDefaultValue(defaultValue);
                }
                unlockFunctionSession = session;
            }
            // Adding the listener sends the current state at once, so the first text is set here.
            unlockFunctionSession.addOnLockChangedListener(this);
            unlockWithRewardAds = new UnlockWithRewardAds(getContext(), unlockFunctionSession);
        }
        initButton();
    }

    private String getAttributeValue(AttributeSet attrs, String namespace, String key, String defaultValue) {
        return attrs.getAttributeValue(namespace, key) != null ? attrs.getAttributeValue(namespace, key) : defaultValue;
    }

    private SharedPreferences getSharedPreferences(String fileConfig) {
        // A missing file_config means the app's default preference file is used.
        if (fileConfig == null) return PreferenceManager.getDefaultSharedPreferences(getContext());
        return getContext().getSharedPreferences(fileConfig, Context.MODE_PRIVATE);
    }

    private void initButton() {
        // Passes through the override below, which hands only this view itself to the framework.
        setOnClickListener(this);
    }

    private boolean isLock() {
        return unlockWithRewardAds.isLock();
    }

    public void initWith(UnlockFunctionSession<?> unlockFunctionSession) {
        // An earlier session is not detached, so it keeps updating this text.
        unlockFunctionSession.addOnLockChangedListener(this);
        unlockWithRewardAds = new UnlockWithRewardAds(getContext(), unlockFunctionSession);
    }

    @Override
    public void onClick(View view) {
        if (unlockWithRewardAds.isLock()) {
            unlockWithRewardAds.unlock();
            Log.wtf(TAG, "onClick: lock");
        } else {
            Log.wtf(TAG, "onClick: unlock");
            if (this.listenerUnlocked != null) this.listenerUnlocked.onClick(view);
        }
    }

    public void setTitle(String titleLock, String titleUnlock) {
        // Only stored here; the text changes at the next lock-change notification.
        this.titleLock = titleLock;
        this.titleUnlock = titleUnlock;
    }

    @Override
    public void onLockChanged(boolean isLock) {
        setText(isLock ? titleLock : titleUnlock);
    }

    /**
     * Keeps this view as its own click handler; any other listener is only called while unlocked.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l == this) {
            super.setOnClickListener(l);
        } else {
            this.listenerUnlocked = l;
        }
    }
}
