// Stand-in for ExoPlayer's SimpleExoPlayer (library not served): a small working player that hands playback to
// android.media.MediaPlayer and reports its states to Player.EventListener on the thread that made it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners never get onTimelineChanged, onTracksChanged or onLoadingChanged from this player,
 * unlike ExoPlayer, which reports each as media loads.
 */
public class SimpleExoPlayer implements Player {
    /** ExoPlayer's "unknown duration" value. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private PlaybackParameters parameters = new PlaybackParameters(1f);
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private long pendingSeekMs;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        // Only ExtractorMediaSource is accepted: any other MediaSource throws ClassCastException
        // here, where ExoPlayer prepares any source.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        mediaPlayer = new MediaPlayer();
        if (surface != null) mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMs > 0) mp.seekTo((int) pendingSeekMs);
                setState(STATE_READY);
                updatePlayback();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                for (EventListener listener : listeners) listener.onSeekProcessed();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        setState(STATE_BUFFERING);
        try {
            String userAgent = source.dataSourceFactory.userAgent;
            Map<String, String> headers = userAgent == null ? null : Collections.singletonMap("User-Agent", userAgent);
            mediaPlayer.setDataSource(source.dataSourceFactory.context, source.uri, headers);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // reported like ExoPlayer does: later, through the listeners
            final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(error);
                }
            });
        }
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        updatePlayback();
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (state == STATE_ENDED) {
            // seeking back from the end makes the media playable again
            setState(STATE_READY);
            updatePlayback();
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        parameters = playbackParameters != null ? playbackParameters : new PlaybackParameters(1f);
        if (prepared && mediaPlayer.isPlaying()) applySpeed();
        for (EventListener listener : listeners) listener.onPlaybackParametersChanged(parameters);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getDuration() {
        if (!prepared) return TIME_UNSET;
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeekMs;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    private void updatePlayback() {
        if (!prepared || state != STATE_READY) return;
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            applySpeed();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void applySpeed() {
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed));
        } catch (RuntimeException e) {
            // the decoder refuses this speed: playback goes on at the one it has
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void fail(IOException cause) {
        releaseMediaPlayer();
        // State drops to idle here without onPlayerStateChanged, where ExoPlayer also reports the
        // idle state alongside the error.
        state = STATE_IDLE;
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) listener.onPlayerError(error);
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
