/*
 * Robolectric tests that start the app as the launcher would, first SplashActivity and then the
 * MainActivity it starts, and check the main screen after its channel load from StandInServer. The
 * helpers share this flow: startFromSplash builds both screens, loaded polls until the ViewPager
 * has an adapter, grid switches to a tab and finds that page's channel grid by its fragment tag,
 * and adapter unwraps the ChannelGridAdapter from the sticky-header wrapper. Tests read tab
 * titles, grid contents, stored settings and started intents, and one points the backendless.url
 * system property elsewhere to make the load fail.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iptv.androidwatch.R;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The main screen, started as the launcher starts the app, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // commit() writes synchronously, so both flags are stored before SplashActivity is built.
        prefs().edit().putBoolean("dataCleared4.5.1", true).putBoolean("tutorial-c", true).commit();
    }

    @Test
    public void showsOneTabPerCategoryWithItsChannelsByCountry() {
        MainActivity main = loaded(startFromSplash());
        ViewPager pager = main.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        // Favourites leads, followed by one tab per category in the order listed.
        assertEquals(Arrays.asList("Favourites", "News", "Sports", "Movies"), titles);
        // With no first-tab preference set, the first page is the one shown.
        assertEquals(0, pager.getCurrentItem());

        // Tab 1 is News in the title list above.
        ChannelGridAdapter news = adapter(grid(main, 1));
        assertEquals(Arrays.asList("World News", "City News", "Delhi News"), names(news));
        // Channels are grouped under country headers: three headers here, the first holding only
        // World News.
        assertEquals(3, news.getNumHeaders());
        assertEquals(1, news.getCountForHeader(0));
        Channel worldNews = (Channel) news.getItem(0);
        assertEquals("United Kingdom", worldNews.getCountry().getCountryName());
        // Stream index 1 of World News is its SD link, and like the logo URL it begins with
        // StandInServer.base().
        assertEquals(StandInServer.base() + "live/world_news_sd.m3u8", worldNews.getStreams().get(1).getUrl());
        assertEquals(StandInServer.base() + "logo/1.png", worldNews.getLogoUrl());

        // what the load stored beside the channels
        assertEquals(StandInServer.base(), new SettingsStore(main).getBaseUrl());
        // Each getter reads through a new SettingsStore, so the values come from storage and not
        // from an object the load kept.
        assertEquals(60, new SettingsStore(main).getKeyInterval());
        assertEquals("http://standin.example/", new SettingsStore(main).getWebsiteUrl());
        assertEquals("http://facebook.standin.example/livenettv", new SettingsStore(main).getFacebookUrl());
        assertEquals("<p>Live NetTV on the stand-in backend</p>", new SettingsStore(main).getAppDescription());
        assertEquals("admob", ChannelHelper.getAdNetwork(1));
        assertEquals("standin-banner-search", LiveNetTV.bannerPlacements.get(2).getPlacementId());
        assertEquals("standin-interstitial", LiveNetTV.interstitialPlacements.get(0).getPlacementId());
        // With "" as the default, this passes only if the load wrote a non-empty ultimate_id.
        assertFalse(prefs().getString(main.getString(R.string.ultimate_id), "").isEmpty());
        // With true as the default, this passes only if user_blocked was actually written as
        // false.
        assertFalse(prefs().getBoolean(main.getString(R.string.user_blocked), true));
    }

    @Test
    public void firstTabSettingPicksTheTabShownFirst() {
        // The preference is stored as the string "2"; index 2 among Favourites, News, Sports and
        // Movies is Sports.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(R.string.key_first_tab), "2").commit();
        MainActivity main = loaded(startFromSplash());
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals("Sports", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void channelTapOpensItsLinksInSearchResults() {
        MainActivity main = loaded(startFromSplash());
        // Tab 2 is Sports.
        StickyGridHeadersGridView grid = grid(main, 2);
        // The grid's adapter is the sticky-header wrapper, some of whose positions give null
        // items; those are skipped, and Ball Games is clicked at its wrapper position.
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            Object item = grid.getAdapter().getItem(position);
            if (item != null && ((Channel) item).getName().equals("Ball Games"))
                grid.performItemClick(null, position, position);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries 5 in cid for Ball Games.
        assertEquals(5, next.getIntExtra("cid", 0));
    }

    @Test
    public void menuOpensSearchEventsAndSettings() {
        MainActivity main = loaded(startFromSplash());
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("news", true);
        // setQuery with submit set to true fires the query-submit path, which starts
        // SearchResultsActivity with the typed text as query.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("news", search.getStringExtra("query"));
        // performIdentifierAction dispatches as a menu tap would; each getNextStartedActivity
        // consumes one intent, so the intents are checked in the order they started.
        menu.performIdentifierAction(R.id.action_events, 0);
        assertEquals(EventsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushPostedOnTheBusShowsAsDialog() {
        MainActivity main = loaded(startFromSplash());
        // The result is built by hand with only title, body and focus set, the fields the dialog
        // is checked for.
        OSNotificationReceivedResult push = new OSNotificationReceivedResult();
        push.payload = new OSNotificationPayload();
        push.payload.title = "Match tonight";
        push.payload.body = "Kick-off at 20:00";
        push.isAppInFocus = true;
        LiveNetTV.notifier.post(push);
        // Idling the main looper runs the work the post queued there, so the dialog exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        List<String> texts = new ArrayList<>();
        // Texts are gathered from the whole decor view, so the check doesn't depend on which views
        // hold the title and body.
        collectTexts(dialog.getWindow().getDecorView(), texts);
        // The collected list is the failure message, showing what the dialog did hold.
        assertTrue(texts.toString(), texts.contains("Match tonight") && texts.contains("Kick-off at 20:00"));
    }

    @Test
    public void failedLoadTellsTheUserAndKeepsTheCache() {
        // A first successful load fills channelCache, the value that the failing run must leave
        // unchanged.
        loaded(startFromSplash());
        String cache = prefs().getString("channelCache", null);
        assertNotNull(cache);
        String backendless = System.getProperty("backendless.url");
        // Nothing answers at this address, so the settings request made by the next start fails.
        System.setProperty("backendless.url", "http://127.0.0.1:1");
        try {
            // The second start shares the same preferences, so the cached channels are already
            // present when the load fails.
            MainActivity main = loaded(startFromSplash());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Fetching Settings"));
            assertEquals(cache, prefs().getString("channelCache", null));
            // The Sports tab still lists its two channels, read from the kept cache.
            assertEquals(Arrays.asList("Sports One", "Ball Games"), names(adapter(grid(main, 2))));
        } finally {
            // Restoring the property in finally keeps the unreachable address from reaching later
            // tests even when an assertion fails.
            System.setProperty("backendless.url", backendless);
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity startFromSplash() {
        // setup() takes the splash through its lifecycle, and the intent it starts is recorded
        // rather than launched.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash's intent is passed on, so MainActivity gets its extras.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static MainActivity loaded(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // loaded treats a non-null pager adapter as the end of the channel load.
        StandIn.idleUntil(() -> pager.getAdapter() != null);
        return main;
    }

    private static StickyGridHeadersGridView grid(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        // Idling 100 ms lets the pager create the page's fragment after the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and the
        // item id equals the position by default, so tab selects the page.
        Fragment fragment = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        return fragment.getView().findViewById(R.id.gridview_channels);
    }

    private static ChannelGridAdapter adapter(StickyGridHeadersGridView grid) {
        // getAdapter() returns the wrapper, so the app's adapter is unwrapped to reach header
        // counts and items.
        return (ChannelGridAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(ChannelGridAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Unlike the wrapper's items, every item here is cast to Channel, with no null slots
        // expected.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Channel) adapter.getItem(i)).getName());
        return names;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Depth-first: a view's own text comes before its children's, and a view can be both a
        // TextView and a ViewGroup.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
