// Stand-in for ExoPlayer's Timeline (library not served): only the type the listener names; the stand-in player reports none.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
