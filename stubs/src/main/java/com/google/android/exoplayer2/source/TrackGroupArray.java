// Stand-in for ExoPlayer's TrackGroupArray (library not served): only the type the listener names; the stand-in player reports none.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
