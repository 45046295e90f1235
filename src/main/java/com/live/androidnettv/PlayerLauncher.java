/*
 * Maps a numeric player type to one launcher method, starts the stream there and then logs the
 * choice to Answers. Each external launcher first checks that its target package is installed. If
 * it is, the launcher builds a view or custom-action intent with the URL, the title and, for some
 * players, user-agent and referer headers, and starts it for a result. If it is not, the saved
 * default-player preference only picks the dialog wording, and the dialog offers a store link,
 * cancel and usually settings. The two in-app launchers skip the package check and start an app
 * activity with the same values as extras.
 */
package com.live.androidnettv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.iptv.androidwatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a channel stream in an external or in-app player. When an external player's package is
 * missing, it shows a dialog offering to install it, open settings, or cancel.
 */
public class PlayerLauncher {

    /**
     * Types 0 to 8 each select exactly one launcher. Any other value starts nothing but is still
     * logged, with an empty name. playerName is used only as the analytics label. For example,
     * type 4 goes to the web-view launcher, which needs the whole Channel, while every other
     * branch passes only channel.getName().
     */
    public static void launchPlayer (Activity context, int playerType, Channel channel, String streamUrl, StreamInfo mediaInfo) {
        String playerName = "";
        if (playerType == 0) {
            playerName = "MX";
            playInMxPlayer(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 1) {
            playerName = "XYZ";
            playInXyzPlayer(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 2) {
            playerName = "321";
            playIn321MediaPlayer(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 3) {
            playerName = "Android";
            playInAndroidPlayer(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 4) {
            playerName = "Web";
            playInWebViewPlayer(context, channel, streamUrl, mediaInfo);
        } else if (playerType == 5) {
            playerName = "XMTV";
            playInXmtvPlayer(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 6) {
            playerName = "Webcast";
            playInWebCastPlayer(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 7) {
            playerName = "Bubble";
            playInBubbleUpnp(context, channel.getName(), streamUrl, mediaInfo);
        } else if (playerType == 8) {
            playerName = "Localcast";
            playInLocalCastApp(context, channel.getName(), streamUrl, mediaInfo);
        }

        // Logged after the launcher returns, whether it started a player, showed the install
        // dialog or showed a failure toast. It records the choice, not a successful start.
        Answers.getInstance().logCustom(new CustomEvent("Player Selected").putCustomAttribute("name", playerName));
    }

    /**
     * XMTV gets the headers inside the path string as space-separated key=value pairs, not as a
     * separate extra. For example, "url" becomes "url user-agent=UA referer=REF". The order is
     * always user-agent, then referer.
     */
    public static void playInXmtvPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {
        // StreamInfo is read only inside this branch, so when the package is missing the dialog is
        // shown without touching the headers.
        if (isPackageInstalled(activity, "com.xmtvplayer.watch.live.streams")) {
            String playerUserAgent = streamInfo.getPlayerUserAgent();
            String playerReferer = streamInfo.getPlayerReferer();
            Bundle bundle = new Bundle();
            // StreamInfo must return non-null strings here. An empty string means that header is
            // left out.
            if (!playerUserAgent.isEmpty()) {
                channelUrl += " user-agent=" + playerUserAgent;
            }
            if (!playerReferer.isEmpty()) {
                channelUrl += " referer=" + playerReferer;
            }
            // The path extra carries the URL with any appended headers. The name extra carries
            // channelName unchanged.
            bundle.putString("path", channelUrl);
            bundle.putString("name",
                    channelName);
            Intent intent = new Intent();
            // Names one exact activity class, so this only works while that class exists in the
            // installed package; without it the user is told to try another player.
            intent.setClassName("com.xmtvplayer.watch.live.streams", "org.zeipel.videoplayer.XMTVPlayer");
            // The extras are copied from the Bundle into the intent, so the Bundle is not needed
            // after this point.
            intent.putExtras(bundle);
            // Every launcher uses request code 1, so results from different players can't be told
            // apart by code.
            try {
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // The toast is the only failure feedback. No result arrives and nothing is
                // retried.
                Toast.makeText(activity, "Unable to start XMTV player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            // "-1" is the fallback when no default player has been saved. It picks which message
            // wording the user sees.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayer = sharedPreferences.getString(activity.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity).setTitle("Important");
            // Only the exact fallback "-1" counts as no default. Any saved value selects the
            // second message, even one that names a different player.
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        "XMTV Player is not installed. Click the button below to download it or choose some other player");
            } else {
                builder.setMessage("XMTV Player is selected as the default player but it is not installed in your device. Click the button below to download it or go to settings to change default player");
            }
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Tries the store app through the market scheme first. If no app handles
                        // it, the catch opens the web store page instead.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // These store flags differ from the other launchers, which use NO_HISTORY,
                        // NEW_DOCUMENT and MULTIPLE_TASK. NEW_TASK makes the store open in its own
                        // task, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        marketIntent.setData(Uri.parse("market://details?id=com.xmtvplayer.watch.live.streams"));
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        // The web fallback carries no flags, and the intent is built fresh inside
                        // the catch.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.xmtvplayer.watch.live.streams")));
                    }
                }
            }).setNegativeButton(android.R.string.no, null).setNeutralButton("Go to Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog captured the final activity parameter, so settings open from the
                    // same activity that asked to play.
                    ChannelHelper.openSettings(activity);
                }
            }).show();
        }
    }

    /**
     * Prefers the pro edition when it is installed. Otherwise it returns the free package name
     * without checking it, so callers must first confirm that one edition exists.
     */
    private static String selectMxPackage(Activity activity) {
        String freeVersionPackage = "com.mxtech.videoplayer.ad";
        return isPackageInstalled(activity, "com.mxtech.videoplayer.pro")
                ? "com.mxtech.videoplayer.pro"
                : freeVersionPackage;
    }

    public static void playInMxPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {

        // Either MX edition counts as installed. selectMxPackage then decides which one is
        // targeted.
        if (isPackageInstalled(activity, "com.mxtech.videoplayer.pro") || isPackageInstalled(activity, "com.mxtech.videoplayer.ad")) {
            String playerUserAgent = streamInfo.getPlayerUserAgent();
            String playerReferer = streamInfo.getPlayerReferer();
            Bundle bundle = new Bundle();
            // These extras are sent the same way on every launch. Only the title and the headers
            // depend on the channel and its StreamInfo.
            bundle.putString("title", channelName);
            bundle.putBoolean("secure_uri", true);
            bundle.putInt("position", 0);    //the position where you want to start playing
            bundle.putInt("video_zoom", 0);    //the initial video zoom setting
            bundle.putBoolean("sticky", false);

            // The headers array alternates name and value, e.g. ["User-Agent", ua, "Referer",
            // playerReferer]. Its length is always even.
            List<String> headers = new ArrayList<>();

            if (!playerUserAgent.isEmpty()) {
                headers.add("User-Agent");
                headers.add(playerUserAgent);
            }
            if (!playerReferer.isEmpty()) {
                headers.add("Referer");
                headers.add(playerReferer);
            }
            // The headers extra is only set when at least one header is non-empty, so an empty
            // array is never sent.
            if (headers.size()>0) {
                // toArray with a sized array returns a String[], which is the type putStringArray
                // needs. For example, with only a referer the array is ["Referer", value].
                bundle.putStringArray("headers", headers.toArray(new String[headers.size()]));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtras(bundle);
            intent.setDataAndType(Uri.parse(channelUrl), "video/*");
            // Setting the package limits resolution to that MX edition, so no app chooser is
            // shown.
            intent.setPackage(selectMxPackage(activity));
            try {
                // If the chosen edition has no activity for this view intent, the catch shows a
                // toast instead of letting the exception escape.
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Unable to start MX player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayer = sharedPreferences.getString(activity.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity).setTitle("Important");
            // The stored default only changes the wording. Both messages point the user to the
            // same Install, Cancel and settings buttons.
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        "MX Player is not installed. We recommend you to install it. BUT if you do not want to use MX player then you can select any other player. If you face issues such as no video/audio, continuous buffering etc then please try MX or XMTV player.");
            } else {
                builder.setMessage("MX Player is selected as the default player but it is not installed in your device. We recommend you to install it. BUT if you do not want to use MX player then you can select any other player. If you face issues such as no video/audio, continuous buffering etc then please try MX or XMTV player.");
            }
            // The install button always opens the free MX edition's store page, even when the pro
            // edition is the one preferred at launch.
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                        // NO_HISTORY keeps the store screen off the back stack once the user
                        // leaves it. NEW_DOCUMENT together with MULTIPLE_TASK opens it as a
                        // separate task on each tap.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        // Opens the web store page for the same free edition that the market link
                        // named.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                    }
                }
            }).setNegativeButton("Cancel", null).setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChannelHelper.openSettings(activity);
                }
            }).show();
        }
    }

    /**
     * Uses an action-only intent with no package set. Any app that declares this action can
     * receive it, whichever package the check below looked for.
     */
    static void playInXyzPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {

        if (isPackageInstalled(activity, "com.raqqqqcore.qqqqlayer")) {
            // Read only after the installed check passes, as in the other header-aware launchers.
            String playerUserAgent = streamInfo.getPlayerUserAgent();
            String playerReferer = streamInfo.getPlayerReferer();
            // Sends path, title and optional headers as extras rather than as intent data.
            Intent intent = new Intent("com.raddixcore.xyzplayer.PLAY_VIDEO");
            // The URL goes in as a plain string extra rather than a parsed Uri, so no intent data
            // or type is set on this route.
            intent.putExtra("path", channelUrl);
            intent.putExtra("title", channelName);
            List<String> headers = new ArrayList<>();

            if (!playerUserAgent.isEmpty()) {
                headers.add("User-Agent");
                headers.add(playerUserAgent);
            }
            if (!playerReferer.isEmpty()) {
                headers.add("Referer");
                headers.add(playerReferer);
            }
            // Same alternating name/value header layout as the MX launcher. The extra is omitted
            // when both values are empty.
            if (headers.size()>0) {
                // putExtra with a String[] stores a string array, the same layout the Bundle-based
                // launchers use.
                intent.putExtra("headers", headers.toArray(new String[headers.size()]));
            }
            try {
                // With no package or class set, the system may show a chooser when several apps
                // declare this action. When none does, the catch shows the toast.
                activity.startActivityForResult(intent,1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Unable to start XYZ player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayer = sharedPreferences.getString(activity.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity).setTitle("Important");
            // The first message offers no install advice, while the second one does. The buttons
            // are the same in both cases.
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        "XYZ Player is not installed. BUT if you do not want to use XYZ player then you can select any other player. If you face issues such as no video/audio, continuous buffering etc then please try MX or XMTV player.");
            } else {
                builder.setMessage("XYZ Player is selected as the default player but it is not installed in your device. We recommend you to install it. BUT if you do not want to use XYZ player then you can select any other player. If you face issues such as no video/audio, continuous buffering etc then please try MX or XMTV player.");
            }
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.raqqqqcore.qqqqlayer"));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.rqqqqxcore.qqqqlayer")));
                    }
                }
            }).setNegativeButton("Cancel", null).setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChannelHelper.openSettings(activity);
                }
            }).show();
        }
    }

    /**
     * Sends only the title and URL. No user agent or referer reaches this player.
     */
    public static void playInLocalCast(final Activity activity, String channelName, String channelUrl) {

        // This variant takes no StreamInfo, so the installed check is the only input it looks at
        // besides the title and URL.
        if (isPackageInstalled(activity, "de.stefanpledl.localcast")) {
            Bundle bundle = new Bundle();
            bundle.putString("title", channelName);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtras(bundle);
            intent.setDataAndType(Uri.parse(channelUrl), "video/*");
            // The package filter means only that app can take the view intent, so an
            // ActivityNotFoundException lands in the catch instead of reaching another video app.
            intent.setPackage("de.stefanpledl.localcast");
            try {
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // The stack trace goes to the log before the toast, so the failure shows up in
                // logcat as well as on screen.
                e.printStackTrace();
                Toast.makeText(activity, "Unable to start " + "LocalCast Player" + ". Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayer = sharedPreferences.getString(activity.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity).setTitle("Important");
            // Same default-player lookup as the other dialogs. Only the message text depends on
            // it.
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        "LocalCast Player" + " is not installed. Click the button below to download it or choose some other player");
            } else {
                builder.setMessage("LocalCast Player" + " is selected as the default player but it is not installed in your device. Click the button below to download it or go to settings to change default player");
            }
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=de.stefanpledl.localcast"));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=de.stefanpledl.localcast")));
                    }
                }
            }).setNegativeButton("Cancel", null).setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChannelHelper.openSettings(activity);
                }
            }).show();
        }
    }

    /**
     * Sends the same secure_uri flag and alternating headers array as the MX launcher, scoped to
     * this package.
     */
    static void playInWebCastPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {


        // The intent here is built with putExtra calls directly instead of a Bundle, and the
        // result is the same set of extras.
        if (isPackageInstalled(activity, "com.instantbits.cast.webvideo")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.instantbits.cast.webvideo");
            intent.setDataAndType(Uri.parse(channelUrl), "video/*");
            intent.putExtra("title", channelName);
            // secure_uri is always true and does not depend on the stream.
            intent.putExtra("secure_uri", true);
            // StreamInfo is read only after the installed check passes, so the dialog path never
            // touches it.
            String playerUserAgent = streamInfo.getPlayerUserAgent();
            String playerReferer = streamInfo.getPlayerReferer();
            List<String> headers = new ArrayList<>();

            if (!playerUserAgent.isEmpty()) {
                headers.add("User-Agent");
                headers.add(playerUserAgent);
            }
            if (!playerReferer.isEmpty()) {
                headers.add("Referer");
                headers.add(playerReferer);
            }
            // The headers extra is omitted when both values are empty. One non-empty value gives a
            // two-element array.
            if (headers.size()>0) {
                intent.putExtra("headers", headers.toArray(new String[headers.size()]));
            }
            try {
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, "Unable to start " + "Web Cast Video Player" + ". Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayer = sharedPreferences.getString(activity.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity).setTitle("Important");
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        "Web Cast Video Player" + " is not installed. Click the button below to download it or choose some other player");
            } else {
                builder.setMessage("Web Cast Video Player" + " is selected as the default player but it is not installed in your device. Click the button below to download it or go to settings to change default player");
            }
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.instantbits.cast.webvideo"));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo")));
                    }
                }
            }).setNegativeButton("Cancel", null).setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChannelHelper.openSettings(activity);
                }
            }).show();
        }
    }

    /**
     * This and the next three wrappers ignore channelName and streamInfo. The player receives only
     * the URL, with no title or headers.
     */
    static void playInBubbleUpnp(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {
        // The label is used only in the toast and dialog text. The package id decides the
        // installed check, the intent target and the store links.
        launchExternalPlayer(activity, "com.bubblesoft.android.bubbleupnp", "BubbleUPnP Player", channelUrl);
    }

    static void playInLocalCastApp(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {
        // Targets the same package as playInLocalCast, but this route sends no title extra.
        launchExternalPlayer(activity, "de.stefanpledl.localcast", "LocalCast Player", channelUrl);
    }

    static void playIn321MediaPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {
        // Passes the package id and the label to the shared helper, which does all of the work.
        launchExternalPlayer(activity, "my.bhul.video.player", "321 Media Player", channelUrl);
    }

    static void playInKmPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {
        // Same shared path as the wrappers above, with its own package id and label.
        launchExternalPlayer(activity, "com.kmplayer", "KMPlayer", channelUrl);
    }

    /**
     * Shared launch and install-dialog logic. packageName drives the installed check, the intent
     * target and both store links. playerLabel appears only in user-facing text.
     */
    private static void launchExternalPlayer(final Activity activity, final String packageName, final String playerLabel,
                                            String channelUrl) {
        // When the package is missing, the dialog wording depends on whether a default player is
        // saved. Its buttons always include Install, Cancel and settings.
        if (isPackageInstalled(activity, packageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Setting the package first means that a missing matching activity throws
            // ActivityNotFoundException instead of resolving to another app.
            intent.setPackage(packageName);
            intent.setDataAndType(Uri.parse(channelUrl), "video/*");
            try {
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // The toast text is built from the label. For example, a label L gives "Unable to
                // start L. Please try another player".
                Toast.makeText(activity, "Unable to start " + playerLabel + ". Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayer = sharedPreferences.getString(activity.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity).setTitle("Important");
            // "-1" comes from getString when the key was never saved. Any stored value selects the
            // second message.
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        playerLabel + " is not installed. Click the button below to download it or choose some other player");
            } else {
                builder.setMessage(playerLabel + " is selected as the default player but it is not installed in your device." +
                        " Click the button below to download it or go to settings to change default player");
            }
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The store links are built by appending packageName, so it must be a bare
                        // package id.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        // As in every store dialog here, this web fallback has no catch of its
                        // own, so an ActivityNotFoundException from it leaves onClick.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }).setNegativeButton("Cancel", null).setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // openSettings is given the captured activity, so it runs against the screen
                    // that showed the dialog.
                    ChannelHelper.openSettings(activity);
                }
            }).show();
        }
    }

    /**
     * Any NameNotFoundException is treated as not installed. GET_ACTIVITIES only affects the
     * returned info, which is discarded. On newer Android versions, packages not visible to this
     * app also count as not installed.
     */
    static boolean isPackageInstalled(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the thrown NameNotFoundException matters. The returned PackageInfo is not kept.
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Takes a Context rather than an Activity and starts without a result or a catch. Showing the
     * dialog needs an Activity-based context.
     */
    public static void playInVlc(final Context context, String title, String url) {
        // This check and the preference read work with any Context. Only the dialog branch below
        // needs more than that.
        if (isPackageInstalled(context,"org.videolan.vlc")) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtras(bundle);
            intent.setDataAndType(Uri.parse(url), "video/*");
            // Scoped to one package, so no chooser appears and only that app can answer the view
            // intent.
            intent.setPackage("org.videolan.vlc");
            // An ActivityNotFoundException here is not caught, unlike the other launchers.
            context.startActivity(intent);
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultPlayer = sharedPreferences.getString(context.getString(R.string.key_default_player),
                    "-1");
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context).setTitle("Important");
            // With no saved default, this dialog ends up with only Install and Cancel, because the
            // settings button is added only in the other branch.
            if (defaultPlayer.equals("-1")) {
                builder.setMessage(
                        "VLC Player" + " is not installed. You can either install it or select another player");
            } else {
                builder.setMessage("VLC Player" + " is selected as the default player but it is not installed in your device. You can either install it or go to settings to change default player");
                // The settings button is only offered when a default player has already been
                // saved.
                builder.setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelHelper.openSettings(context);
                    }
                });
            }
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=org.videolan.vlc"));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // These calls use the Context passed in, not an Activity, so no result is
                        // requested here.
                        context.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc")));
                    }
                }
            }).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Opens the in-app player. User agent and referer are always passed, possibly empty, so the
     * receiving activity must treat empty as absent.
     */
    static void playInAndroidPlayer(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {

        // Both values are passed through as they are. Empty strings go in as extras rather than
        // being left out.
        String playerUserAgent = streamInfo.getPlayerUserAgent();
        String playerReferer = streamInfo.getPlayerReferer();

        // This is an explicit intent to an activity in this app, so there is no installed check
        // and no catch.
        Intent intent = new Intent(activity, AndroidPlayerActivity.class);
        intent.putExtra("url", channelUrl);
        intent.putExtra("title", channelName);
        intent.putExtra("userAgent", playerUserAgent);
        intent.putExtra("playerReferer", playerReferer);
        // The result comes back to the calling activity under request code 1, the same code the
        // external launchers use.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Does nothing; it takes the same parameters as the other launchers.
     */
    static void playNothing(final Activity activity, String channelName, String channelUrl, StreamInfo streamInfo) {
    }

    /**
     * Takes the Channel itself so the name and logo URL can be passed. The logo URL goes in as the
     * poster.
     */
    static void playInWebViewPlayer(final Activity activity, Channel channel, String channelUrl, StreamInfo streamInfo) {
        // Read up front and passed on. The receiving activity sets userAgent as its WebView user
        // agent.
        String playerUserAgent = streamInfo.getPlayerUserAgent();
        String playerReferer = streamInfo.getPlayerReferer();

        // The receiving activity builds a POST body from url and poster and sends it to its player
        // page.
        Intent intent = new Intent(activity, WebViewFullscreenActivity.class);
        intent.putExtra("url", channelUrl);
        intent.putExtra("title", channel.getName());
        intent.putExtra("userAgent", playerUserAgent);
        intent.putExtra("playerReferer", playerReferer);
        // The logo URL becomes the poster part of the POST body that WebViewFullscreenActivity
        // builds.
        intent.putExtra("poster",channel.getLogoUrl());
        activity.startActivityForResult(intent, 1);
    }


}
