// Stand-in for ExoPlayer's MediaSource (library not served): what a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
