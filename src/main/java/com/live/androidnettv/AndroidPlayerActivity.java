/*
 * Plays a stream URL from the launching intent in a full-screen VideoView, sending optional
 * User-Agent and Referer headers, under an overlay with play/pause, mute and lock controls.
 * Touching the video, pressing lock or unlock, or pressing back while locked goes through
 * showControls, which acts only once the player is prepared. It shows the controls, or only the
 * unlock layout while locked, and restarts a shared 2.5-second timer that hides whichever one the
 * locked flag selects. A playback error swaps in a bundled clip and closes the activity when that
 * clip ends.
 */
package com.live.androidnettv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.iptv.androidwatch.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AndroidPlayerActivity extends AppCompatActivity{

    private static final int HIDE_DELAY_MS = 300;
    private final Handler handler = new Handler();

    private VideoView videoView;
    private ProgressBar progressBar;
    private ImageView playPauseButton;
    private RelativeLayout controlsLayout;
    private ImageView volumeButton;
    private RelativeLayout unlockLayout;

    private AudioManager audioManager;
    private CountDownTimer hideTimer;

    /**
     * Set only in onPrepared; until then showControls returns at once, so touches while buffering
     * show no overlay.
     */
    private boolean prepared = false;
    private boolean muted = false;
    private boolean locked = false;
    /**
     * Records that onStop did the pausing, so onStart resumes only that pause and not one the user
     * chose.
     */
    private boolean pausedByStop = false;
    /**
     * Music-stream volume captured at mute time; written back on unmute and in onDestroy.
     */
    private int savedVolume;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_android_player);

        videoView = (VideoView) findViewById(R.id.fullscreen_content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        playPauseButton = (ImageView) findViewById(R.id.imageview_play_pause);
        controlsLayout = (RelativeLayout) findViewById(R.id.relativelayout_controls);
        volumeButton = (ImageView) findViewById(R.id.imageview_volume);
        ImageView lockButton = (ImageView) findViewById(R.id.imageview_lock);
        ImageView unlockButton = (ImageView) findViewById(R.id.imageview_unlock);
        unlockLayout = (RelativeLayout) findViewById(R.id.relativelayout_unlock);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Fires once, 2500 ms after start, with ticks ignored. It reads the locked flag when it
        // finishes, so that flag, not the state at start, picks which layout it hides.
        hideTimer = new CountDownTimer(2500L, 1000) {
            @Override public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                if (locked) {
                    unlockLayout.setVisibility(View.GONE);
                } else {
                    controlsLayout.setVisibility(View.GONE);
                }
            }
        };

        // Returning true consumes every touch event, including moves, so each one re-shows the
        // overlay and pushes back the hide timer.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showControls();
                return true;
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling drops the pending hide before showControls starts a new run; with
                // locked set, it shows only the unlock layout.
                hideTimer.cancel();
                locked = true;

                controlsLayout.setVisibility(View.GONE);
                showControls();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts the timer, giving the overlay a fresh 2.5 s; the icon then
                // shows the action the next tap will take.
                hideTimer.cancel();
                hideTimer.start();

                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                }
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTimer.cancel();
                hideTimer.start();

                // Mute saves the current level and sets the stream to 0; unmute writes the saved
                // level back, e.g. level 7 is saved, set to 0, then restored to 7.
                if (muted) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    volumeButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
                    muted = false;
                } else {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
                    muted = true;
                }
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = false;

                unlockLayout.setVisibility(View.GONE);
                showControls();
            }
        });

        // Any error replaces the source with the bundled error clip and finishes the activity when
        // that clip completes; returning true marks the error handled so VideoView shows no dialog
        // of its own.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/" + R.raw.play_error_clip);
                videoView.setVideoURI(uri);
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        finish();
                    }
                });
                return true;
            }
        });


        // Whole seconds, rounded to nearest: 12,600 ms gives 13.
        startTime = Math.round(System.currentTimeMillis() / 1000d);

        // Stays visible until onPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);

        final Intent playIntent = getIntent();

        final String mediaUrl = playIntent.getStringExtra("url");
        final String userAgent = playIntent.getStringExtra("userAgent");
        final String playerReferer = playIntent.getStringExtra("playerReferer");

        startPlayback(mediaUrl, userAgent, playerReferer);
    }


    private void startPlayback(String mediaUrl, String userAgent, String playerReferer) {
        // With no URL there is nothing to play, so the activity closes at once.
        if (mediaUrl == null) {
            finish();
            return;
        }

        // Each header is added only if its value is non-null, non-empty and not the literal text
        // "null" in any letter case, so an extra passed as that string sends no header.
        Map<String, String> headers = new HashMap<>();
        if (userAgent!=null && !userAgent.isEmpty() && !userAgent.toLowerCase().equals("null"))
            headers.put("User-Agent", userAgent);
        if (playerReferer!=null && !playerReferer.isEmpty() && !playerReferer.equalsIgnoreCase("null")) {
            headers.put("Referer", playerReferer);
        }
        if (headers.size() > 0) {
            // Lollipop and later take headers through the public two-argument setVideoURI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Older VideoView has no public API for headers, so set the hidden field directly.
                // setVideoURI clears that field, so it goes first; the player opens once the
                // surface exists, with the headers set below.
                videoView.setVideoURI(Uri.parse(mediaUrl));
                try {
                    Field f = VideoView.class.getDeclaredField("mHeaders");
                    f.setAccessible(true);
                    f.set(videoView, headers);
                } catch (Exception e) {
                    // If the field cannot be set, the error is only logged and playback goes ahead
                    // without the headers.
                    e.printStackTrace();
                }
            } else {
                videoView.setVideoURI(Uri.parse(mediaUrl), headers);
            }
        } else {
            videoView.setVideoURI(Uri.parse(mediaUrl));
        }
        // On ready, prepared is set first so the following showControls passes its check; then the
        // spinner is hidden and playback starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared =  true;

                progressBar.setVisibility(View.GONE);

                showControls();
                videoView.start();
            }
        });
    }

    /**
     * When the chosen layout is already visible, only the timer restarts, extending its display by
     * another 2.5 s; otherwise the layout is made visible and the timer starts.
     */
    private void showControls() {
        if (!prepared) return;

        if (locked) {
            // isShown also requires every ancestor to be visible and the view attached to a
            // window.
            if (unlockLayout.isShown()){
                hideTimer.cancel();
                hideTimer.start();
            } else {
                unlockLayout.setVisibility(View.VISIBLE);
                hideTimer.start();
            }
        } else {
            if (controlsLayout.isShown()){
                hideTimer.cancel();
                hideTimer.start();
            } else {
                controlsLayout.setVisibility(View.VISIBLE);
                hideTimer.start();
            }
        }
    }

    @Override
    protected void onStop() {
        // Pauses only if playing, so pausedByStop stays false for a video the user had already
        // paused.
        if (videoView!=null && videoView.isPlaying()) {
            videoView.pause();
            pausedByStop = true;
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pausedByStop) {
            // The flag is cleared only when playback actually resumes here.
            if (videoView!=null && !videoView.isPlaying()) {
                videoView.start();
                pausedByStop = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving while muted would otherwise leave the system music stream at 0.
        if (muted) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            volumeButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
            muted = false;
        }

        // Session length in whole seconds, from the same rounding as startTime.
        long endTime = Math.round(System.currentTimeMillis() / 1000d);
        long duration = endTime - startTime;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While locked, back never leaves the activity; it only brings up the unlock layout.
        if (locked) {
            showControls();
        } else {
            super.onBackPressed();
        }
    }

}
