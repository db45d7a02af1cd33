// Stand-in for Play Core's missing-splits check (not served): a plain stand-in that finds no split missing.
package com.google.android.play.core.missingsplits;

import android.content.Context;

public final class MissingSplitsManagerFactory {
    private MissingSplitsManagerFactory() {
    }

    public static MissingSplitsManager create(Context context) {
        return new MissingSplitsManager() {
            @Override
            public boolean disableAppIfMissingRequiredSplits() {
                return false;
            }
        };
    }
}
