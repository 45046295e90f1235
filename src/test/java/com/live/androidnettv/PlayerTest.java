/*
 * Robolectric tests of AndroidPlayerActivity, opened the way the app opens it. open builds a
 * SearchResultsActivity, asks PlayerLauncher.launchPlayer for the in-app player with a hand-built
 * StreamInfo and Channel, then builds the activity from the recorded intent. ShadowVideoView lets
 * each test fire the prepared, error and completion listeners by hand, and the main looper is
 * idled to run the controls' timers. Every test calls open first, since it sets controller, player
 * and video.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.iptv.androidwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;

/** The in-app player, opened with the intent PlayerLauncher builds for it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String URL = "http://127.0.0.1/live/music_box.m3u8";
    private ActivityController<AndroidPlayerActivity> controller;
    private AndroidPlayerActivity player;
    private ShadowVideoView video;

    private void open(String userAgent, String referer) {
        SearchResultsActivity from = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("query", "music")).setup().get();
        // referer and userAgent sit in StreamInfo's seventh and eighth argument places, which ties
        // them to the headers checked later.
        StreamInfo link = new StreamInfo(7, URL, 0, "HD", "", "", referer, userAgent, "1,1,1,1");
        Channel channel = new Channel(7, "Music Box", "", "", null, new Category(), new Country(1, "United Kingdom"));
        // 3 is the player index the events test picks to reach AndroidPlayerActivity; the
        // resulting intent is recorded, not started.
        PlayerLauncher.launchPlayer(from, 3, channel, URL, link);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The controller is kept so tests can drive pause, stop, restart and destroy.
        controller = Robolectric.buildActivity(AndroidPlayerActivity.class, intent).setup();
        player = controller.get();
        video = shadowOf((VideoView) player.findViewById(R.id.fullscreen_content));
    }

    private void touch() {
        // A single ACTION_DOWN at (1, 1) counts as a touch for the player; no UP event follows.
        player.findViewById(R.id.fullscreen_content).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private static void idle3s() {
        // idleFor advances the looper clock by 3 s and runs the delayed tasks due by then, which
        // covers the hide timer of the controls and the unlock overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void opensWithTheLinkAndItsHeaders() {
        open("MusicBox/1.0", "http://127.0.0.1/player/music");
        VideoView view = player.findViewById(R.id.fullscreen_content);
        // mUri and mHeaders are private VideoView fields, read by reflection because no getter
        // exposes the headers.
        assertEquals(Uri.parse(URL), ReflectionHelpers.getField(view, "mUri"));
        Map<String, String> headers = ReflectionHelpers.getField(view, "mHeaders");
        // Map.of equality ignores entry order; the keys are the header names the player passes on.
        assertEquals(Map.of("User-Agent", "MusicBox/1.0", "Referer", "http://127.0.0.1/player/music"), headers);

        // empty and "null" in any case are no headers
        open("", "NULL");
        // The URI is still set when both header values count as absent.
        assertEquals(URL, video.getVideoURIString());
    }

    @Test
    public void controlsShowOnTouchOncePreparedAndHideAfterTheTimer() {
        open("", "");
        touch();
        // Before prepare, a touch leaves the controls hidden.
        assertEquals(View.GONE, visibility(R.id.relativelayout_controls));
        // onPrepared receives null for the MediaPlayer, so the listener must not rely on that
        // argument.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, visibility(R.id.progressbar));
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_controls));
        // START means start() was called on the video view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        idle3s();
        assertEquals(View.GONE, visibility(R.id.relativelayout_controls));
        touch();
        // After the timer, a touch brings the controls back.
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_controls));
    }

    @Test
    public void lockKeepsThePlayerOpenUntilUnlocked() {
        open("", "");
        video.getOnPreparedListener().onPrepared(null);
        // Locking hides the controls and shows the unlock overlay, which then hides on the same 3
        // s timer.
        player.findViewById(R.id.imageview_lock).performClick();
        assertEquals(View.GONE, visibility(R.id.relativelayout_controls));
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_unlock));
        idle3s();
        assertEquals(View.GONE, visibility(R.id.relativelayout_unlock));
        // Back while locked doesn't finish, and it brings the unlock overlay back.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_unlock));

        player.findViewById(R.id.imageview_unlock).performClick();
        assertEquals(View.GONE, visibility(R.id.relativelayout_unlock));
        assertEquals(View.VISIBLE, visibility(R.id.relativelayout_controls));
        // After unlocking, back finishes the activity as usual.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingPausesThePlayingVideoAndComingBackResumesIt() {
        open("", "");
        video.getOnPreparedListener().onPrepared(null);
        // pause().stop() is the lifecycle of leaving, and the playing video goes to PAUSE.
        controller.pause().stop();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // restart().resume() is coming back, and it starts the video again.
        controller.restart().resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void muteRestoresTheSavedVolumeOnUnmuteAndOnLeaving() {
        open("", "");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 on STREAM_MUSIC is the value that muting must save and later restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        View volume = player.findViewById(R.id.imageview_volume);
        volume.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Muted again and then destroyed: leaving restores the volume to 5 without an unmute
        // click.
        volume.performClick();
        controller.pause().stop().destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aPlaybackErrorPlaysTheBundledClipThenCloses() throws Exception {
        open("", "");
        // Returning true tells the view that the player's own listener handled the error.
        assertTrue(video.getOnErrorListener().onError(null, 1, 0));
        Uri clip = Uri.parse(video.getVideoURIString());
        // The clip URI ends in a resource id; its name, with the package prefix up to the colon
        // stripped, must be raw/play_error_clip.
        assertEquals("raw/play_error_clip", player.getResources().getResourceName(
                Integer.parseInt(clip.getLastPathSegment())).replaceAll(".*:", ""));
        try (InputStream in = player.getContentResolver().openInputStream(clip)) {
            // Bytes 4 to 7 of an MP4-family file hold the box type ftyp, so the clip's first 8
            // bytes are read to check it.
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
        // Completion of the clip finishes the activity.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
