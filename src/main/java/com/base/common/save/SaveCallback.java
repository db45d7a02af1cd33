/*
 * The callback the save dialog reports through; onSave carries the chosen SaveInfo and whether to
 * stop asking.
 */
package com.base.common.save;

/**
 * Result of the save dialog. The dialog reports a failure as onFailed and its callers implement
 * onError, so the one leads to the other.
 */
public interface SaveCallback {
    void onSave(SaveInfo saveInfo, boolean notShowAgain);

    void onError();

    default void onFailed() {
        onError();
    }
}
