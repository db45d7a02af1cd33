// Stand-in for ExoPlayer's Format (library not served): the sample MIME type a renderer checks.
package com.google.android.exoplayer2;

public final class Format {
    public final String sampleMimeType;

    public Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }
}
