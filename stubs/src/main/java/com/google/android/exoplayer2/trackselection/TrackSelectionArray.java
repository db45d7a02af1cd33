// Stand-in for ExoPlayer's TrackSelectionArray (library not served): only the type the listener names; the stand-in player reports none.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
