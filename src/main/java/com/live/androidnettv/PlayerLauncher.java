package com.live.androidnettv;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class PlayerLauncher {

    public static void launchPlayer (Activity context, int playerType, Channel channel, String poster, StreamInfo mediaInfo) {
        String playerName = "";
        if (playerType == 0) {
            playerName = "MX";
            PlayerLauncher2.playInMxPlayer(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 1) {
            playerName = "XYZ";
            PlayerLauncher2.playInXyzPlayer(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 2) {
            playerName = "321";
            PlayerLauncher2.playIn321MediaPlayer(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 3) {
            playerName = "Android";
            PlayerLauncher2.playInAndroidPlayer(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 4) {
            playerName = "Web";
            PlayerLauncher2.playInWebViewPlayer(context, channel, poster, mediaInfo);
        } else if (playerType == 5) {
            playerName = "XMTV";
            PlayerLauncher2.playInXmtvPlayer(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 6) {
            playerName = "Webcast";
            PlayerLauncher2.playInWebCastPlayer(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 7) {
            playerName = "Bubble";
            PlayerLauncher2.playInBubbleUpnp(context, channel.getName(), poster, mediaInfo);
        } else if (playerType == 8) {
            playerName = "Localcast";
            PlayerLauncher2.playInLocalCastApp(context, channel.getName(), poster, mediaInfo);
        }

        Answers.getInstance().logCustom(new CustomEvent("Player Selected").putCustomAttribute("name", playerName));
    }
}
