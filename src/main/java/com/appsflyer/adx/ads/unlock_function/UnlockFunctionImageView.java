/*
 * Image button that shows one of two asset images, depending on whether a persisted lock session
 * is locked. When given XML attributes, it builds a typed session from them, registers itself as
 * the session's listener and wraps the session in an UnlockWithRewardAds; initWith does the same
 * for a session built in code. A click while locked starts the ad-based unlock, and a click while
 * unlocked goes to the listener stored by setOnClickListener. Each lock change, including the one
 * sent at registration, reloads the image.
 */
package com.appsflyer.adx.ads.unlock_function;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class UnlockFunctionImageView extends ImageView implements View.OnClickListener, UnlockFunctionSession.OnLockChangedListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Null until an attribute set or initWith supplies a session; onClick dereferences it.
     */
    private Unlocker unlockWithRewardAds;
    private OnClickListener listenerUnlocked;
    private String imageLock = "unlock";
    private String imageUnlock= "unlocked";
    /**
     * Fallback session length in milliseconds: 24*60*60*1000 = 86,400,000, which is one day.
     */
    private int sessionLength = 24 * 60 * 60 * 1000;

    /**
     * This constructor sets no session; until initWith() is called, a click
     * throws on the null unlocker.
     */
    public UnlockFunctionImageView(Context context) {
        super(context);
        initButton();
    }

    public UnlockFunctionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String fileConfig = attrs.getAttributeValue("http://red.com/ui/scheme", "file_config");
            String key = attrs.getAttributeValue("http://red.com/ui/scheme", "key");
            // A missing type attribute falls back to BOOLEAN; valueOf throws
            // IllegalArgumentException for any text that is not an exact TypeClass constant name.
            TypeClass typeClass = TypeClass.valueOf(getAttributeValue(attrs, "http://red.com/ui/scheme", "type", TypeClass.BOOLEAN.name()));
            String valueUnlock = getAttributeValue(attrs, "http://red.com/ui/scheme", "value_unlock", null);
            String valueLock = getAttributeValue(attrs, "http://red.com/ui/scheme", "value_lock", null);
            String defaultValue = getAttributeValue(attrs, "http://red.com/ui/scheme", "default_value", null);
            // Read as an int attribute, so the session length is in milliseconds, with one day as
            // the fallback.
            sessionLength = attrs.getAttributeIntValue("http://red.com/ui/scheme", "section_length", sessionLength);
            // Despite the title_ attribute names, these two strings are asset file names that
            // getBitmapFromAssets opens.
            imageLock = getAttributeValue(attrs, "http://red.com/ui/scheme", "title_lock", imageLock);
            imageUnlock = getAttributeValue(attrs, "http://red.com/ui/scheme", "title_unlock", imageUnlock);
            Log.wtf(TAG, "UnlockFunctionView: " + fileConfig);
            SharedPreferences sharedPreferences = getSharedPreferences(fileConfig);
            UnlockFunctionSession<?> unlockFunctionSession;
            if (typeClass == TypeClass.BOOLEAN) {
                BooleanUnlockFunctionSession session = new BooleanUnlockFunctionSession(sharedPreferences, key, sessionLength);
                // Custom values replace the built-in ones only when all three attributes are
                // present. They are applied after the session constructor has already checked the
                // lock state once with the built-in values. Boolean.parseBoolean turns anything
                // other than a case-insensitive "true" into false.
                if (valueLock != null && valueUnlock != null && defaultValue != null) {
                    session.setValueLock(Boolean.parseBoolean(valueLock));
                    session.setValueUnlock(Boolean.parseBoolean(valueUnlock));
                    session.setDefaultValue(Boolean.parseBoolean(defaultValue));
                }
                unlockFunctionSession = session;
            } else if (typeClass == TypeClass.INT) {
                IntegerUnlockFunctionSession session = new IntegerUnlockFunctionSession(sharedPreferences, key, sessionLength);
                if (valueLock != null && valueUnlock != null && defaultValue != null) {
                    // Integer.parseInt throws NumberFormatException for non-numeric text, which
                    // aborts construction of the view.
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
            // Registering sends an immediate notification, so the first image is set here, before
            // the unlocker exists.
            unlockFunctionSession.addOnLockChangedListener(this);
            unlockWithRewardAds = new UnlockWithRewardAds(getContext(), unlockFunctionSession);
        }
        initButton();
    }

    private String getAttributeValue(AttributeSet attrs, String namespace, String key, String defaultValue) {
        return attrs.getAttributeValue(namespace, key) != null ? attrs.getAttributeValue(namespace, key) : defaultValue;
    }

    /**
     * Returns null when the asset cannot be opened, and BitmapFactory returns null for data it
     * cannot decode; in either case setImageBitmap(null) clears the image. The stream is closed
     * whenever it was opened.
     */
    private Bitmap getBitmapFromAssets(String fileName) {
        InputStream istr = null;
        Bitmap bitmap;
        AssetManager assetManager = this.getContext().getAssets();
        try {

            istr = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(istr);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    private SharedPreferences getSharedPreferences(String fileConfig) {
        // Without a file_config attribute, the app's default preference file holds the lock state.
        if (fileConfig == null) return PreferenceManager.getDefaultSharedPreferences(getContext());
        return getContext().getSharedPreferences(fileConfig, Context.MODE_PRIVATE);
    }

    private void initButton() {
        // Goes through the overridden setOnClickListener, which passes only this view itself on to
        // the framework.
        setOnClickListener(this);
    }


    public void initWith(UnlockFunctionSession<?> unlockFunctionSession) {
        // A session attached earlier is not detached, so it keeps notifying this view.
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

    @Override
    public void onLockChanged(boolean isLock) {
        setImageBitmap(getBitmapFromAssets(isLock ? imageLock : imageUnlock));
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
