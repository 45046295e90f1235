/*
 * Robolectric tests that drive EventsActivity against StandInServer, from the first fetch to
 * launching a stream. setUp starts StandIn and resets the shared state every test reads: the
 * default SharedPreferences and two static fields on LiveNetTV. Loading finishes asynchronously,
 * so each step polls StandIn.idleUntil for a visible result, such as the pager shown, a preference
 * written or a dialog present, before it asserts. The tests cover tab order, the link, support and
 * player dialogs, one-group expansion, the fetch interval and cache, a restore after the in-memory
 * events are cleared, and a refused fetch.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.iptv.androidwatch.R;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The events schedule, from the main screen's menu to the in-app player. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // StandIn is started before any activity is built, because every test's activities fetch
        // from StandInServer.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // a fresh process: no rewarded clip watched yet
        LiveNetTV.rewardedAdShown = false;
        // As static fields these would otherwise carry over from an earlier test; with both reset,
        // the flow test meets the support dialog before the player chooser.
        LiveNetTV.lastSupportPromptTime = 0;
        // commit() writes synchronously, unlike apply(), so both flags are stored before the first
        // activity of the test reads preferences.
        prefs.edit().putBoolean("dataCleared4.5.1", true).putBoolean("tutorial-c", true).commit();
    }

    /** EventsActivity as the app opens it, with the settings the main screen stored. */
    private EventsActivity openFromMainScreen() {
        // The splash's next started intent is reused, so MainActivity gets whatever extras the
        // splash put into it.
        Intent toMain = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // channelCache being written marks the end of the main screen's load, so the menu is used
        // only after that point.
        StandIn.idleUntil(() -> prefs.contains("channelCache"));
        // clickMenuItem goes through the activity's own options-item handling, so the events
        // intent is the one the app itself builds.
        shadowOf(main).clickMenuItem(R.id.action_events);
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static EventsActivity open(Intent intent) {
        // setup() runs create, start, postCreate and resume and makes the window visible, so views
        // can be found and clicked right away.
        return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    /** The event list of the pager's current page. */
    private static ExpandableListView dayList(EventsActivity events) {
        ViewPager pager = events.findViewById(R.id.viewpager);
        // ViewPager creates page fragments lazily, so this waits until the fragment list holds an
        // entry at the current index; the lookup then relies on getFragments() being in page
        // order.
        StandIn.idleUntil(() -> events.getSupportFragmentManager().getFragments().size() > pager.getCurrentItem());
        Fragment page = events.getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
        return page.getView().findViewById(R.id.listview);
    }

    private static String day(int fromToday) {
        LocalDate date = LocalDate.now().plusDays(fromToday);
        // The quoted ': ' is literal and Locale.US gives English day names, so each title is a
        // weekday, a colon and a space, then dd-MM-yyyy; 0 gives today's title and 1 gives
        // tomorrow's.
        return date.format(DateTimeFormatter.ofPattern("EEEE': 'dd-MM-yyyy", Locale.US));
    }

    @Test
    public void scheduleFromMainScreenPlaysAnEventChannelInTheInAppPlayer() {
        EventsActivity events = openFromMainScreen();
        View pager = events.findViewById(R.id.viewpager);
        // Waiting for the pager to show means the fetched days are in place before the tabs are
        // read.
        StandIn.idleUntil(() -> pager.getVisibility() == View.VISIBLE);

        // the server sends tomorrow first: the tabs come in date order
        TabLayout tabs = events.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(day(0), tabs.getTabAt(0).getText().toString());
        assertEquals(day(1), tabs.getTabAt(1).getText().toString());
        // the response's Date header is kept for the signed requests of token 43
        assertTrue(Math.abs(prefs.getLong("lastEventsTime", 0) - System.currentTimeMillis()) < 60_000);

        // today's "City Derby" on "Sports One": the event's own link first, then the channel's three
        ExpandableListView list = dayList(events);
        // Expanding group 0 puts its first child at flat position 1 (group row 0, child row 1),
        // which is the position passed to performItemClick below.
        list.expandGroup(0);
        // With a null convertView, getChildView inflates a fresh row, used only as the clicked
        // view argument.
        View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        list.performItemClick(child, 1, list.getExpandableListAdapter().getChildId(0, 0));
        // getLatestDialog returns the most recently shown dialog, here the link picker that the
        // child click opened.
        AlertDialog links = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = links.getListView();
        assertEquals(4, names.getCount());
        assertEquals("Link 1", names.getItemAtPosition(0));
        // Index 2 is the entry clicked next, and its stream is the sports_one_sd.m3u8 URL asserted
        // at the end.
        assertEquals("Link 3 (SD)", names.getItemAtPosition(2));
        // A null view is accepted here; position and id 2 pick the third entry.
        names.performItemClick(null, 2, 2);

        // a fresh process offers the rewarded clip first; its stand-in plays and closes at once
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's label identifies this as the support dialog.
        assertEquals("Yeah Sure!", support.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        support.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // then the player choice: the in-app player, just once
        StandIn.idleUntil(() -> ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gridview_players) != null);
        // This is the dialog the wait above found, which polled until the latest dialog held
        // gridview_players.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView players = chooser.findViewById(R.id.gridview_players);
        // Grid position 3 is the in-app player, as the AndroidPlayerActivity check below confirms.
        players.performItemClick(null, 3, 3);
        // The negative button confirms the pick, and the player intent is awaited only after this
        // click.
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // peek leaves the intent queued, so the getNextStartedActivity that follows still finds
        // it; calling get inside the poll would consume it.
        StandIn.idleUntil(() -> shadowOf(events).peekNextStartedActivity() != null);
        Intent player = shadowOf(events).getNextStartedActivity();
        assertEquals(AndroidPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The URL is the SD link picked from the dialog, beginning with StandInServer.base().
        assertEquals(StandInServer.base() + "live/sports_one_sd.m3u8", player.getStringExtra("url"));
        // The title is the channel's name, not the event's.
        assertEquals("Sports One", player.getStringExtra("title"));
    }

    @Test
    public void oneEventExpandedAtATimeAndEmptyOnesSaySo() {
        EventsActivity events = openFromMainScreen();
        StandIn.idleUntil(() -> events.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        ExpandableListView list = dayList(events);
        list.expandGroup(0);
        // Expanding group 1 while group 0 is open collapses group 0, as the next two assertions
        // check.
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));

        // "Harbour Regatta" is on a channel the app does not carry
        View child = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        // With group 0 collapsed and group 1 expanded, the flat rows are group 0 at 0, group 1 at
        // 1 and group 1's first child at 2.
        list.performItemClick(child, 2, list.getExpandableListAdapter().getChildId(1, 0));
        assertEquals("Channel Not Available", ShadowToast.getTextOfLatestToast());

        ((ViewPager) events.findViewById(R.id.viewpager)).setCurrentItem(1);
        // dayList waits for tomorrow's fragment, which the pager creates lazily after
        // setCurrentItem(1).
        ExpandableListView tomorrow = dayList(events);
        // This event has no channels, so the expansion is refused: a toast appears and the group
        // stays collapsed.
        tomorrow.expandGroup(1);
        assertEquals("No Channels Available For This Event!", ShadowToast.getTextOfLatestToast());
        assertFalse(tomorrow.isGroupExpanded(1));
        // Today's list still has group 1 expanded, so expansion state is kept per page and the
        // refusal on tomorrow's page left it alone.
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void reopenedWithinTheIntervalShowsTheCacheWithoutFetching() {
        SettingsStore settings = new SettingsStore(app);
        // The base URL is set directly because this test opens EventsActivity without the main
        // screen's load.
        settings.setBaseUrl(StandInServer.base());
        // The interval is in minutes: the later refetch is forced by moving lastEventFetchTime
        // back 30 × 60 000 ms.
        settings.setEventsInterval(30);
        EventsActivity first = open(new Intent(app, EventsActivity.class));
        // The first fetch writes eventCache and lastEventFetchTime; the timestamp read next is the
        // baseline for spotting another fetch.
        StandIn.idleUntil(() -> prefs.contains("eventCache"));
        long fetched = prefs.getLong("lastEventFetchTime", 0);
        first.finish();

        // the cache is shown at once, and no answer arrives to replace it
        ActivityController<EventsActivity> again = Robolectric.buildActivity(EventsActivity.class).setup();
        // This is checked straight after setup() with no idling, so the cached days must be shown
        // synchronously, with the progress bar already hidden.
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, again.get().findViewById(R.id.progressbar).getVisibility());
        assertEquals(2, ((TabLayout) again.get().findViewById(R.id.tablayout)).getTabCount());
        // idleUntil waits out 500 ms of wall-clock time while it runs posted work, giving any
        // fetch that had started time to update lastEventFetchTime.
        long end = System.currentTimeMillis() + 500;
        StandIn.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(fetched, prefs.getLong("lastEventFetchTime", 0));

        // once the interval has passed it fetches again
        prefs.edit().putLong("lastEventFetchTime", System.currentTimeMillis() - 30 * 60_000).commit();
        // By the time this open reads the timestamp, slightly more than 30 minutes have passed, so
        // the interval counts as elapsed.
        open(new Intent(app, EventsActivity.class));
        StandIn.idleUntil(() -> prefs.getLong("lastEventFetchTime", 0) > fetched);
    }

    @Test
    public void restoredInANewProcessShowsTheDaysOnceFetched() throws Exception {
        new SettingsStore(app).setBaseUrl(StandInServer.base());
        ActivityController<EventsActivity> before = Robolectric.buildActivity(EventsActivity.class).setup();
        StandIn.idleUntil(() -> before.get().findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        // Called only for its wait, so that the current page's fragment exists before the state is
        // saved.
        dayList(before.get());
        Bundle saved = new Bundle();
        // The saved bundle includes the fragment manager's state, so the restored activity brings
        // back its page fragments before any events exist.
        before.saveInstanceState(saved);

        // a new process: no events in memory and none cached
        Field groups = EventsActivity.class.getDeclaredField("eventGroups");
        // eventGroups is private and static, so reflection opens it and set(null, …) needs no
        // instance; clearing it along with eventCache leaves a fetch as the only source of days.
        groups.setAccessible(true);
        groups.set(null, null);
        prefs.edit().remove("eventCache").commit();
        // setup(saved) passes the bundle to onCreate and onRestoreInstanceState, as a restart
        // after the process was killed does.
        EventsActivity restored = Robolectric.buildActivity(EventsActivity.class).setup(saved).get();
        StandIn.idleUntil(() -> restored.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
        assertEquals(2, ((TabLayout) restored.findViewById(R.id.tablayout)).getTabCount());
        // A non-empty list on the restored page shows that the fragment received the fetched days,
        // beyond the tab count being right.
        assertTrue(dayList(restored).getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void refusedFetchShowsTheErrorViewAndKeepsNoCache() {
        new SettingsStore(app).setBaseUrl(StandInServer.base());
        // a failed certificate digest is stored as "": the server refuses such an ALLOW
        prefs.edit().putString("ssshhh", "").commit();
        EventsActivity events = open(new Intent(app, EventsActivity.class));
        View error = events.findViewById(R.id.linearlayout_error);
        // The error layout becoming visible is the signal that the refused fetch has been handled.
        StandIn.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        // The toast ends with the HTTP status StandInServer answered, 403.
        assertEquals("Error Fetching Data 403", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, events.findViewById(R.id.viewpager).getVisibility());
        assertEquals(View.GONE, events.findViewById(R.id.progressbar).getVisibility());
        assertFalse(prefs.contains("eventCache"));
    }
}
