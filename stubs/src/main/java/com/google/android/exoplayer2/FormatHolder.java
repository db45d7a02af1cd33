// Stand-in for ExoPlayer's FormatHolder (library not served): passed to readSource, which reads nothing here.
package com.google.android.exoplayer2;

/**
 * Holds no format here; ExoPlayer's has a format field.
 */
public final class FormatHolder {
}
