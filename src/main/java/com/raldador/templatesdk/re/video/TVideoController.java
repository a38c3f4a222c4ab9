/*
 * Drives one MediaPlayer per opened source through a private State machine. start opens or
 * prepares as needed, onPrepared plays when a start is pending, and pause, stop, release and
 * errors move the state back. Every state change happens on the main thread, and the player is
 * created there, so MediaPlayer callbacks also arrive there. While playing, a ticker reports the
 * position to receivers and derives quartiles from the prepared duration. The texture surface is
 * attached whenever both it and a player exist, whichever comes first.
 */
package com.raldador.templatesdk.re.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.raldador.templatesdk.re.video.log.PLog;
import com.raldador.templatesdk.re.video.widget.BaseVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one video (a URL or a local file path) through Android's MediaPlayer into its BaseVideoView.
 * The player is opened on the first start or resume, and plays without waiting for a surface.
 * Controls called off the main thread are posted to it, so receivers always hear on the main thread.
 * Times are in milliseconds.
 */
public class TVideoController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {

    public enum Status {
        Ready, Playing, Pause, Finish, Error
    }

    /**
     * The quartiles of one play-through.
     */
    public enum Progress {
        P0, P25, P50, P75, P100
    }

    public interface TInteractionListener {
        void onStatusDidChange(Status status);

        void onProgressDidChange(Progress progress);

        void onPlayTimeDidChange(int time);
    }

    private enum State {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, STOPPED, ERROR
    }

    private static final String TAG = "TVideoController";
    /**
     * The time in ms between position reports: a 5000 ms video gets about 25 of them.
     */
    private static final int PLAY_TIME_INTERVAL = 200;

    private final BaseVideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * addReceiver is not reposted to the main thread, so a copy-on-write list lets receivers be
     * added from any thread, even during a notification loop.
     */
    private final List<TInteractionListener> receivers = new CopyOnWriteArrayList<>();
    /**
     * The state is checked again after reporting, because a receiver may pause, stop or release
     * inside onPlayTimeDidChange. Without that second check the ticker would reschedule itself
     * after a pause. The first check keeps a released controller from touching its null player.
     */
    private final Runnable playTimeTicker = new Runnable() {
        @Override
        public void run() {
            if (state != State.PLAYING) {
                return;
            }
            reportPlayTime(player.getCurrentPosition());
            if (state == State.PLAYING) {
                handler.postDelayed(this, PLAY_TIME_INTERVAL);
            }
        }
    };

    private MediaPlayer player;
    private Surface surface;
    private State state = State.IDLE;
    private String url;
    private boolean muted;
    private boolean looping;
    /**
     * A pending start request, consumed by onPrepared. It is set by start in the unprepared states
     * and cleared by pause, stop, release and play.
     */
    private boolean startWhenPrepared;
    private int duration;
    /**
     * The index of the next Progress to report: 0 to 4 during play, and 5 once onCompletion has
     * sent P100.
     */
    private int nextQuartile;

    public TVideoController(Context context, String url) {
        this.url = url;
        videoView = new BaseVideoView(context);
        // Registering here routes the texture's availability and destruction to this controller,
        // which owns the Surface.
        videoView.getRenderView().setSurfaceTextureListener(this);
    }

    public BaseVideoView getVideoView() {
        return videoView;
    }

    public void addReceiver(TInteractionListener receiver) {
        if (receiver != null) {
            receivers.add(receiver);
        }
    }

    /**
     * A new source: the current player is released, and the next start opens this one.
     */
    public void setupVideoUrl(String pathOrUrl) {
        // A false result means the call was reposted, so this invocation returns and the same
        // method runs later on the main thread with the same argument.
        if (!onMainThread(() -> setupVideoUrl(pathOrUrl))) {
            return;
        }
        // The old player is released before the swap, and duration goes back to 0. Playback is not
        // restarted: a later start opens the new url.
        release();
        url = pathOrUrl;
        duration = 0;
    }

    public void start() {
        if (!onMainThread(this::start)) {
            return;
        }
        // For example, start in IDLE opens the player and sets PREPARING, onPrepared sets PREPARED
        // and then plays. In PLAYING it falls to default and nothing happens.
        switch (state) {
            case IDLE:
            case ERROR:
                startWhenPrepared = true;
                open();
                break;
            case PREPARING:
                startWhenPrepared = true;
                break;
            case STOPPED:
                startWhenPrepared = true;
                // MediaPlayer must be prepared again after stop, so the existing player is reused
                // through prepareAsync.
                prepare();
                break;
            case COMPLETED:
                // Quartiles are reset so that P0 to P100 are reported again, and MediaPlayer's
                // start after completion plays from the beginning.
                nextQuartile = 0;
                play();
                break;
            case PREPARED:
            case PAUSED:
                play();
                break;
            default:
                break;
        }
    }

    /**
     * Plays on from a pause, or starts a player that has not played yet; a finished or stopped video
     * stays as it is.
     */
    public void resume() {
        if (!onMainThread(this::resume)) {
            return;
        }
        // IDLE is included so the first resume opens the player. COMPLETED, STOPPED, ERROR and
        // PLAYING are left alone.
        if (state == State.IDLE || state == State.PREPARING || state == State.PREPARED || state == State.PAUSED) {
            start();
        }
    }

    public void pause() {
        if (!onMainThread(this::pause)) {
            return;
        }
        // Clearing the pending start means a pause during PREPARING keeps the video from playing
        // once prepared. The state stays PREPARING and then moves only to PREPARED.
        startWhenPrepared = false;
        if (state == State.PLAYING) {
            handler.removeCallbacks(playTimeTicker);
            player.pause();
            state = State.PAUSED;
            notifyStatus(Status.Pause);
        }
    }

    public void stop() {
        if (!onMainThread(this::stop)) {
            return;
        }
        startWhenPrepared = false;
        handler.removeCallbacks(playTimeTicker);
        // From PREPARING this only cancels the pending start, and the state is unchanged. No
        // Status is sent for a stop.
        if (isPrepared()) {
            player.stop();
            state = State.STOPPED;
        }
    }

    public void seekTo(int ms) {
        if (!onMainThread(() -> seekTo(ms))) {
            return;
        }
        // A seek before preparation is dropped, not remembered.
        if (isPrepared()) {
            player.seekTo(ms);
        }
    }

    /**
     * Plays again from the start, reporting the quartiles anew.
     */
    public void replay() {
        if (!onMainThread(this::replay)) {
            return;
        }
        nextQuartile = 0;
        if (isPrepared()) {
            player.seekTo(0);
            play();
        } else {
            // When not prepared this goes through start, so IDLE or ERROR opens the player,
            // STOPPED prepares it again, and PREPARING just marks the start as pending.
            start();
        }
    }

    public void release() {
        if (!onMainThread(this::release)) {
            return;
        }
        startWhenPrepared = false;
        handler.removeCallbacks(playTimeTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        // The url, receivers, surface, mute and looping settings are kept, so the next start
        // reopens the same source. No Status is sent.
        state = State.IDLE;
        nextQuartile = 0;
    }

    public void setMuted(boolean muted) {
        if (!onMainThread(() -> setMuted(muted))) {
            return;
        }
        // The flag is remembered even without a player, and open applies it to the next one.
        this.muted = muted;
        applyVolume();
    }

    public void setLooping(boolean looping) {
        if (!onMainThread(() -> setLooping(looping))) {
            return;
        }
        // Like muted, looping is kept for players created later by open.
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * 0 until the video has been prepared.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The frame nearest to timeUs (microseconds), or null when there is none.
     */
    public Bitmap getFrameBitmap(long timeUs) {
        // This runs on the calling thread without reposting, and it may block on a network fetch
        // for an http source. The url is read once, so the check and the use see the same value.
        String source = url;
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The prefix test also matches https. Any other string is treated as a local file
            // path.
            if (source.startsWith("http")) {
                retriever.setDataSource(source, new HashMap<>());
            } else {
                retriever.setDataSource(source);
            }
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the frame may not be exactly
            // at timeUs.
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            log("getFrameBitmap: " + e);
            return null;
        } finally {
            try {
                // Errors from release are swallowed, so the frame or null is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void open() {
        // With no url nothing is created and no Error is reported. The state stays IDLE, so start
        // appears to do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            player.setLooping(looping);
            applyVolume();
            // The surface may already exist if the texture became available first. Otherwise
            // onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            prepare();
        } catch (Exception e) {
            log("open " + url + ": " + e);
            // fail leaves the state at ERROR, so a later start retries open from scratch.
            fail();
        }
    }

    private void prepare() {
        state = State.PREPARING;
        // prepareAsync returns at once, and the controller waits in PREPARING until onPrepared or
        // onError.
        player.prepareAsync();
    }

    /**
     * Requires a prepared player (PREPARED, PAUSED or COMPLETED). The ticker is removed before it
     * is posted, so only one tick chain runs. The first tick reports a position near 0 and so
     * triggers P0.
     */
    private void play() {
        startWhenPrepared = false;
        player.start();
        state = State.PLAYING;
        handler.removeCallbacks(playTimeTicker);
        handler.post(playTimeTicker);
        notifyStatus(Status.Playing);
    }

    /**
     * These are the states in which the player exists and has been prepared, so position and seek
     * calls are allowed.
     */
    private boolean isPrepared() {
        return state == State.PREPARED || state == State.PLAYING || state == State.PAUSED || state == State.COMPLETED;
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private void fail() {
        release();
        // release has just set IDLE. ERROR overrides it, so receivers hear Error while start still
        // treats the state like IDLE.
        state = State.ERROR;
        notifyStatus(Status.Error);
    }

    private void reportPlayTime(int time) {
        for (TInteractionListener receiver : receivers) {
            receiver.onPlayTimeDidChange(time);
        }
        // P0 comes with the first time; each later quartile once its share of the duration has played.
        while (nextQuartile < Progress.P100.ordinal() && duration > 0 && time * 4L >= (long) duration * nextQuartile) {
            notifyProgress(Progress.values()[nextQuartile++]);
        }
    }

    private void notifyStatus(Status status) {
        for (TInteractionListener receiver : receivers) {
            receiver.onStatusDidChange(status);
        }
    }

    private void notifyProgress(Progress progress) {
        for (TInteractionListener receiver : receivers) {
            receiver.onProgressDidChange(progress);
        }
    }

    /**
     * Returns true on the main thread. Otherwise it posts the action there and returns false.
     */
    private boolean onMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        handler.post(action);
        return false;
    }

    private void log(String msg) {
        if (PLog.LOG_OPEN) {
            Log.w(TAG, msg);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Callbacks from any player other than the current one are ignored, so they cannot change
        // the state of a newer source.
        if (mp != player) {
            return;
        }
        state = State.PREPARED;
        duration = mp.getDuration();
        notifyStatus(Status.Ready);
        // The recheck matters because a receiver hearing Ready may already have paused, stopped or
        // released the controller.
        if (startWhenPrepared && state == State.PREPARED) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        handler.removeCallbacks(playTimeTicker);
        state = State.COMPLETED;
        // Reporting the full duration sends any quartiles the ticks missed. P100 follows only when
        // P75 was reached: with duration 0 the loop sends nothing, nextQuartile stays 0, and no
        // P100 is sent.
        reportPlayTime(duration);
        if (nextQuartile == Progress.P100.ordinal()) {
            nextQuartile++;
            notifyProgress(Progress.P100);
        }
        notifyStatus(Status.Finish);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            log("onError " + what + "/" + extra);
            fail();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface wraps the new texture and goes to the current player if there is one.
        // Otherwise open attaches it.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture once the player and the
        // Surface have let go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
