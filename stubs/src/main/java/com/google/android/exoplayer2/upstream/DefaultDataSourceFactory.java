// Stand-in for ExoPlayer's DefaultDataSourceFactory (library not served): the context that opens file and content Uris
// and the User-Agent sent for http ones, both handed to android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * No createDataSource here; ExoPlayer's factory implements DataSource.Factory.
 */
public final class DefaultDataSourceFactory {
    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }
}
