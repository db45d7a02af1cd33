// Stand-in for Play Core's missing-splits check (not served): a plain stand-in; this app ships no splits.
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {
    /** Whether required splits are missing, in which case the app would be disabled; never so here. */
    boolean disableAppIfMissingRequiredSplits();
}
