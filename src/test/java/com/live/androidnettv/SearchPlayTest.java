package com.live.androidnettv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iptv.androidwatch.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Jobs 4, 7, 8 and 10: search, links, ad gate, player choice and the players' launch. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlayTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StandIn.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the app's statics outlive one test in this JVM: a fresh process starts with these
        ChannelHelper.channelList = null;
        LiveNetTV.initialized = true;
        LiveNetTV.lastUpdated = System.currentTimeMillis();
        SettingsStore.revision = 0;
        prefs.edit().putBoolean("tutorial-c", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.idleUntil(() -> prefs.getString("channelCache", null) != null && LiveNetTV.favorites != null);
    }

    /** SearchResultsActivity as MainActivity starts it. */
    static SearchResultsActivity search(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class);
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        else intent.putExtra(extra, (String) value);
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    /** Taps a channel in the grid, as the user does, through the sticky-header positions. */
    static void tap(SearchResultsActivity activity, String name) {
        StickyGridHeadersGridView grid = activity.findViewById(R.id.gridview_channels);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof Channel && ((Channel) item).getName().equals(name)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static String message(Dialog dialog) {
        return text(dialog, android.R.id.message);
    }

    static AlertDialog dialogTitled(String title) {
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog(), R.id.alertTitle).startsWith(title));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Channel channel(int id) {
        for (Channel channel : ChannelHelper.loadChannels(RuntimeEnvironment.getApplication(), false))
            if (channel.getChannelId() == id) return channel;
        throw new AssertionError("no channel " + id);
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Picks a player in the chooser: tap to highlight, then the button. */
    static List<String> choose(String player, int button) {
        AlertDialog dialog = dialogTitled("Choose Player");
        GridView grid = dialog.findViewById(R.id.gridview_players);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((PlayerGridItem) grid.getAdapter().getItem(i)).getName());
        int position = names.indexOf(player);
        grid.performItemClick(null, position, position);
        dialog.getButton(button).performClick();
        return names;
    }

    static Intent started(SearchResultsActivity activity) {
        StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchFindsChannelsByNameGroupedByCountry() {
        SearchResultsActivity activity = search("query", " NEWS");
        StickyGridHeadersGridView grid = activity.findViewById(R.id.gridview_channels);
        AdState adapter = (AdState) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Channel) adapter.getItem(i)).getName());
        assertEquals(List.of("World News", "City News", "Delhi News"), names);
        assertEquals(3, adapter.getNumHeaders());
        TextView header = adapter.getHeaderView(1, null, grid).findViewById(R.id.textview_1);
        assertTrue(header.getText().toString().startsWith("United States"));

        assertEquals("No results found for \"zzz\"",
                ((TextView) search("query", "zzz").findViewById(R.id.textview_1)).getText().toString());
    }

    @Test
    public void severalLinksOfferedThenAlwaysStoresTheChosenPlayer() {
        SearchResultsActivity activity = search("cid", 1);
        tap(activity, "World News");
        AlertDialog links = dialogTitled("We have got multiple links for World News");
        ListView list = links.getListView();
        assertEquals("Link 1 (HD)", list.getAdapter().getItem(0));
        assertEquals("Link 2 (SD)", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);

        // the stream's six flags enable the first six players only
        assertEquals(List.of("MX Player", "XYZ Player", "321 Player", "Android Player", "Web Player", "XMTV Player"),
                choose("Android Player", DialogInterface.BUTTON_POSITIVE));
        assertEquals("3", prefs.getString("key_default_player", null));
        Intent player = started(activity);
        assertEquals(AndroidPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(StandInServer.base() + "live/world_news_sd.m3u8", player.getStringExtra("url"));
        assertEquals("World News", player.getStringExtra("title"));
        assertEquals("", player.getStringExtra("userAgent"));
        assertEquals("", player.getStringExtra("playerReferer"));
    }

    @Test
    public void gridPositionIsNotPlayerTypeAndOnlyAChoicePlays() {
        SearchResultsActivity activity = search("cid", 2);
        StreamInfo link = new StreamInfo(1, StandInServer.base() + "live/city_news.m3u8", 0, "", "", "", "", "", "0,1,1");
        activity.playLink(channel(2), link);
        // dismissed without a choice: nothing plays
        dialogTitled("Choose Player").dismiss();
        StandIn.idleUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.playLink(channel(2), link);
        GridView grid = dialogTitled("Choose Player").findViewById(R.id.gridview_players);
        assertEquals(2, grid.getAdapter().getCount());
        // a tap on the highlighted item plays it once: position 0 is type 1, XYZ, not installed here
        grid.performItemClick(null, 0, 0);
        assertTrue(message(dialogTitled("Important")).startsWith("XYZ Player is not installed."));
        assertEquals("-1", prefs.getString("key_default_player", "-1"));
    }

    @Test
    public void firstPlayOffersTheRewardedVideoThenPlays() {
        LiveNetTV.initialized = false;
        LiveNetTV.lastUpdated = 0;
        prefs.edit().putString("key_default_player", "3").commit();
        SearchResultsActivity activity = search("cid", 2);
        tap(activity, "City News");
        dialogTitled("Support Us").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // declining plays nothing but counts toward the interstitial
        StandIn.idleUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, SettingsStore.revision);

        LiveNetTV.lastUpdated = 0;
        tap(activity, "City News");
        dialogTitled("Support Us").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent player = started(activity);
        assertTrue(LiveNetTV.initialized);
        assertEquals("Thank you for supporting us", ShadowToast.getTextOfLatestToast());
        assertEquals(StandInServer.base() + "live/city_news.m3u8", player.getStringExtra("url"));
    }

    @Test
    public void interstitialPlaysTheLinkWhenClosedAndResetsTheCount() {
        prefs.edit().putString("key_default_player", "3").commit();
        SearchResultsActivity activity = search("query", "city");
        SettingsStore.revision = new SettingsStore(activity).getAi() - 1;
        tap(activity, "City News");
        // the first slot (admob) shows; the link plays from its close callback
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, SettingsStore.revision);
        assertEquals(AndroidPlayerActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void installedExternalPlayerGetsTheLinkAndItsExtras() {
        install("com.mxtech.videoplayer.ad");
        prefs.edit().putString("key_default_player", "0").commit();
        SearchResultsActivity activity = search("cid", 2);
        tap(activity, "City News");
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.mxtech.videoplayer.ad", intent.getPackage());
        assertEquals(StandInServer.base() + "live/city_news.m3u8", intent.getDataString());
        assertEquals("City News", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("secure_uri", false));
        assertFalse(intent.hasExtra("headers"));

        // headers go as name/value pairs, and the pro edition wins when both are there
        install("com.mxtech.videoplayer.pro");
        StreamInfo link = new StreamInfo(1, "", 0, "", "", "", "http://ref/", "UA/1", "1");
        PlayerLauncher.launchPlayer(activity, 0, channel(2), "http://s/1", link);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.pro", intent.getPackage());
        assertArrayEquals(new String[]{"User-Agent", "UA/1", "Referer", "http://ref/"},
                intent.getStringArrayExtra("headers"));
    }

    @Test
    public void missingExternalPlayerOffersItsInstall() {
        prefs.edit().putString("key_default_player", "5").commit();
        SearchResultsActivity activity = search("cid", 2);
        tap(activity, "City News");
        AlertDialog dialog = dialogTitled("Important");
        assertTrue(message(dialog).startsWith("XMTV Player is selected as the default player but it is not installed"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.xmtvplayer.watch.live.streams", started(activity).getDataString());
    }

    /** Records what the web player posts; Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            data = postData;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void webPlayerPostsTheLinkToThePlayerPage() throws Exception {
        prefs.edit().putString("key_default_player", "4").commit();
        SearchResultsActivity activity = search("cid", 2);
        tap(activity, "City News");
        Robolectric.buildActivity(WebViewFullscreenActivity.class, started(activity)).setup();
        assertEquals(StandInServer.base() + "player.nettv/", PostingWebView.url);

        HttpURLConnection page = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(PostingWebView.data);
        }
        assertEquals(200, page.getResponseCode());
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = page.getInputStream()) {
            in.transferTo(html);
        }
        assertTrue(html.toString().contains("src=\"" + StandInServer.base() + "live/city_news.m3u8\""));
        assertTrue(html.toString().contains("poster=\"" + StandInServer.base() + "logo/2.png\""));
    }
}
