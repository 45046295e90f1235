/*
 * Exercises channel search and playback from SearchResultsActivity: search by name, the choice
 * among several links, the player chooser and its Always button, the rewarded and interstitial ad
 * gate, external player launches, the web player's post, and serialization of Channel and
 * StreamInfo. setUp resets statics that outlive a test, starts MainActivity and waits until the
 * channel cache and interstitial placements are loaded, so later SearchResultsActivity instances
 * read channels from that cache. The static helpers drive the UI as a user would, and they wait
 * through StandIn.idleUntil for dialogs and started intents, because both appear only after
 * pending work has run.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Search, links, ad gate, player choice, the players' launch. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlayTest {
    /**
     * The City News stream as served by StandInServer; the tests expect exactly this URL as the
     * played link.
     */
    private static final String CITY = StandInServer.base() + "live/city_news.m3u8";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StandIn.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // statics outlive a test in this JVM
        ChannelHelper.channelList = null;
        // A shown rewarded ad, a fresh support prompt time and a zero play counter let a tap play
        // at once; the ad gate test lowers these values to bring the gate up.
        LiveNetTV.rewardedAdShown = true;
        LiveNetTV.lastSupportPromptTime = System.currentTimeMillis();
        SettingsStore.playsSinceInterstitial = 0;
        prefs.edit().putBoolean("tutorial-c", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setup ends only once channelCache is written and LiveNetTV.interstitialPlacements is
        // set, which the search and ad tests rely on.
        StandIn.idleUntil(() -> prefs.getString("channelCache", null) != null && LiveNetTV.interstitialPlacements != null);
    }

    /** SearchResultsActivity as MainActivity starts it ("query" or "cid"). */
    static SearchResultsActivity search(Intent extras) {
        // The intent carries either query or cid, and the activity reads whichever is set.
        return Robolectric.buildActivity(SearchResultsActivity.class, extras).setup().get();
    }

    /** Taps a channel as the user does, through the sticky-header grid's positions. */
    static SearchResultsActivity tap(SearchResultsActivity activity, String name) {
        StickyGridHeadersGridView grid = activity.findViewById(R.id.gridview_channels);
        // Positions run over the wrapped sticky-header adapter, header rows included, so each item
        // is checked for a Channel with the name; every match is clicked, with its position used
        // as the id too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof Channel && ((Channel) item).getName().equals(name)) grid.performItemClick(null, i, i);
        }
        return activity;
    }

    static SearchResultsActivity playCityNews(String defaultPlayer) {
        // key_default_player is stored before the tap, so the link plays with that player without
        // the chooser; cid 2 lists City News.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_default_player", defaultPlayer).commit();
        return tap(search(new Intent().putExtra("cid", 2)), "City News");
    }

    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns an empty string when the dialog lacks the view, so polling can go on before the
        // title exists.
        return view == null ? "" : view.getText().toString();
    }

    static AlertDialog dialog(String title) {
        // Polls until the newest dialog is a showing support AlertDialog whose alertTitle starts
        // with the given text, then returns it.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog(), R.id.alertTitle).startsWith(title));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Intent started(SearchResultsActivity activity) {
        // Peeks so that waiting does not consume the intent, then takes the intent off the queue.
        StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void install(String packageName) {
        // A bare PackageInfo with only the package name is enough for the shadow package manager
        // to report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void searchFindsChannelsByNameGroupedByCountry() {
        // The query has a leading space and mixed case, yet it matches three channels, grouped by
        // country under one header each.
        StickyGridHeadersGridView grid = search(new Intent().putExtra("query", " nEWs")).findViewById(R.id.gridview_channels);
        ChannelGridAdapter adapter = (ChannelGridAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Channel) adapter.getItem(i)).getName());
        assertEquals(List.of("World News", "City News", "Delhi News"), names);
        assertEquals(3, adapter.getNumHeaders());
        // Header 1 shows its country with the count of channels under it.
        assertEquals("United States (1)", ((TextView) adapter.getHeaderView(1, null, grid).findViewById(R.id.textview_1)).getText());

        TextView none = search(new Intent().putExtra("query", "zzz")).findViewById(R.id.textview_1);
        // A query with no match shows the quoted query in textview_1.
        assertEquals("No results found for \"zzz\"", none.getText());
    }

    @Test
    public void severalLinksOfferedThenAlwaysStoresTheChosenPlayer() {
        SearchResultsActivity activity = tap(search(new Intent().putExtra("cid", 1)), "World News");
        // Two links bring up a list naming each link with its quality; row 1 picks the SD link.
        ListAdapter links = dialog("We have got multiple links for World News").getListView().getAdapter();
        assertEquals("Link 1 (HD)", links.getItem(0));
        assertEquals("Link 2 (SD)", links.getItem(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        AlertDialog chooser = dialog("Choose Player");
        GridView grid = chooser.findViewById(R.id.gridview_players);
        List<String> players = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) players.add(((PlayerGridItem) grid.getAdapter().getItem(i)).getName());
        // the stream's six flags enable the first six players only
        assertEquals(List.of("MX Player", "XYZ Player", "321 Player", "Android Player", "Web Player", "XMTV Player"), players);
        // Position 3 is Android Player, and Always stores its type, 3, as the default player.
        grid.performItemClick(null, 3, 3);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("3", prefs.getString("key_default_player", null));

        Intent player = started(activity);
        assertEquals(AndroidPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The SD link reaches AndroidPlayerActivity with the channel title and an empty user agent
        // and player referer.
        assertEquals(StandInServer.base() + "live/world_news_sd.m3u8", player.getStringExtra("url"));
        assertEquals("World News", player.getStringExtra("title"));
        assertEquals("", player.getStringExtra("userAgent") + player.getStringExtra("playerReferer"));
    }

    @Test
    public void gridPositionIsNotPlayerTypeAndOnlyAChoicePlays() {
        SearchResultsActivity activity = search(new Intent().putExtra("cid", 2));
        Channel channel = ChannelHelper.loadChannels(activity, false).get(1);
        // Flags 0,1,1 disable the first player type, so the chooser lists only two players.
        StreamInfo link = new StreamInfo(1, CITY, 0, "", "", "", "", "", "0,1,1");
        activity.playLink(channel, link);
        // Dismissing the chooser without a choice must start nothing.
        dialog("Choose Player").dismiss();
        // A condition that is already true only lets pending work run before the check below.
        StandIn.idleUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.playLink(channel, link);
        GridView grid = dialog("Choose Player").findViewById(R.id.gridview_players);
        assertEquals(2, grid.getAdapter().getCount());
        // a tap on the highlighted item plays it once: position 0 is type 1, XYZ, not installed
        grid.performItemClick(null, 0, 0);
        // The missing player gets the Important dialog, and a single tap stores no default.
        assertTrue(text(dialog("Important"), android.R.id.message).startsWith("XYZ Player is not installed."));
        assertFalse(prefs.contains("key_default_player"));
    }

    @Test
    public void adGateRewardedVideoFirstThenTheInterstitialPlaysTheLinkWhenClosed() {
        // Clearing both values brings up Support Us before the link plays.
        LiveNetTV.rewardedAdShown = false;
        LiveNetTV.lastSupportPromptTime = 0;
        SearchResultsActivity activity = playCityNews("3");
        // Accepting the rewarded video plays the link, marks the reward as shown and shows a
        // thank-you toast.
        dialog("Support Us").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CITY, started(activity).getStringExtra("url"));
        assertTrue(LiveNetTV.rewardedAdShown);
        assertEquals("Thank you for supporting us", ShadowToast.getTextOfLatestToast());

        // The counter is one play short of getPlaysPerInterstitial, so this tap shows the
        // interstitial and resets the counter to 0.
        SettingsStore.playsSinceInterstitial = new SettingsStore(activity).getPlaysPerInterstitial() - 1;
        tap(activity, "City News");
        // the first slot (admob) shows; the link plays from its close callback
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, SettingsStore.playsSinceInterstitial);
        assertEquals(CITY, started(activity).getStringExtra("url"));
    }

    @Test
    public void installedExternalPlayerGetsTheLinkAndItsExtras() {
        // With that package installed and player 0 as default, the link goes to it as ACTION_VIEW
        // with the title and secure_uri; there is no headers extra because the stream has no
        // referer or user agent.
        install("com.mxtech.videoplayer.ad");
        SearchResultsActivity activity = playCityNews("0");
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.mxtech.videoplayer.ad", intent.getPackage());
        assertEquals(CITY, intent.getDataString());
        assertEquals("City News", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("secure_uri", false));
        assertFalse(intent.hasExtra("headers"));

        // headers go as name/value pairs; the pro edition wins when both are there
        install("com.mxtech.videoplayer.pro");
        // This link sets a player referer and user agent, so the headers extra lists User-Agent
        // and then Referer, each name followed by its value.
        StreamInfo link = new StreamInfo(1, "", 0, "", "", "", "http://ref/", "UA/1", "1");
        // launchPlayer is called directly with player 0 and the second loaded channel, bypassing
        // the tap flow.
        PlayerLauncher.launchPlayer(activity, 0, ChannelHelper.loadChannels(activity, false).get(1), CITY, link);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.pro", intent.getPackage());
        assertArrayEquals(new String[]{"User-Agent", "UA/1", "Referer", "http://ref/"}, intent.getStringArrayExtra("headers"));
    }

    @Test
    public void missingExternalPlayerOffersItsInstall() {
        SearchResultsActivity activity = playCityNews("5");
        AlertDialog dialog = dialog("Important");
        // Player 5 is the default but not installed, so the Important dialog offers its install.
        assertTrue(text(dialog, android.R.id.message).startsWith("XMTV Player is selected as the default player but it is not installed"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Positive opens the market details page for that player's package.
        assertEquals("market://details?id=com.xmtvplayer.watch.live.streams", started(activity).getDataString());

        // installed, but without the player activity that the app names
        install("com.xmtvplayer.watch.live.streams");
        // checkActivities(true) makes an unregistered activity fail to start, so the launch ends
        // in the error toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StreamInfo link = new StreamInfo(1, CITY, 0, "", "", "", "", "", "1,1,1,1,1,1");
        PlayerLauncher.launchPlayer(activity, 5, ChannelHelper.loadChannels(activity, false).get(1), CITY, link);
        assertEquals("Unable to start XMTV player. Please try another player", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelAndADefaultLinkSurviveTheirWrittenForms() throws Exception {
        Channel channel = ChannelHelper.loadChannels(RuntimeEnvironment.getApplication(), false).get(1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-trips the channel through Java serialization; its category must come back with the
        // same name.
        new ObjectOutputStream(bytes).writeObject(channel);
        Channel copy = (Channel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(channel.getCategory().getCategoryName(), copy.getCategory().getCategoryName());
        // A default StreamInfo sent through toJson and fromJson keeps a null quality rather than
        // gaining one.
        assertNull(StreamInfo.fromJson(new StreamInfo().toJson()).getQuality());
    }

    /** Keeps what the web player posts: Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test can read them after the activity calls postUrl; they hold only the
         * latest call and are not reset between tests.
         */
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
        // Player type 4 starts WebViewFullscreenActivity with the City News intent, and
        // PostingWebView records its post.
        Robolectric.buildActivity(WebViewFullscreenActivity.class, started(playCityNews("4"))).setup();
        assertEquals(StandInServer.base() + "player.nettv/", PostingWebView.url);

        // what the WebView would load: the server's page for the posted data
        HttpURLConnection page = (HttpURLConnection) new URL(PostingWebView.url).openConnection();
        // Replays the recorded POST body to the same URL, which returns the page the WebView would
        // load.
        page.setDoOutput(true);
        page.getOutputStream().write(PostingWebView.data);
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        // The page must embed the stream as the video src and the channel's logo, logo/2.png, as
        // its poster.
        assertTrue(html.contains("src=\"" + CITY + "\""));
        assertTrue(html.contains("poster=\"" + StandInServer.base() + "logo/2.png\""));
    }
}
