/*
 * Covers SettingsActivity's preference screen and the password gate on MainActivity's settings
 * menu item. Helpers open the activity and fetch its PreferenceFragment, tap rows through the
 * fragment's ListView and pick rows in the latest AlertDialog. The main looper is idled after each
 * step so that click handlers and dialogs have run. The lock lists and the first tab list are
 * built from the channel cache, either loaded by MainActivity from StandIn or written directly as
 * CACHE. A lock change sends the user back to MainActivity to reload the channels, while other
 * changes only update summaries.
 */
package com.live.androidnettv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.iptv.androidwatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The settings screen, and ChannelHelper.openSettings with its password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** A channel cache as the backend sends it (keys literal as ChannelHelper reads them). */
    private static final String CACHE = "{\"eY2hhbm5lbHNfbGlzdA==\":[],"
            + "\"categories_list\":[{\"cat_id\":3,\"cat_name\":\"Sports\"},{\"cat_id\":5,\"cat_name\":\"News\"}],"
            + "\"countries_list\":[{\"country_id\":7,\"country_name\":\"\"},{\"country_id\":8,\"country_name\":\"Spain\"}]}";

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both flags are written before any activity in a test is built.
        prefs.edit().putBoolean("dataCleared4.5.1", true).putBoolean("tutorial-c", true).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragment open(ActivityController<SettingsActivity> controller) {
        // setup runs create through resume; idling afterwards lets the fragment attach before it
        // is looked up in android.R.id.content.
        controller.setup();
        idle();
        return (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(PreferenceFragment fragment, int key) {
        // Preference keys are string resources, so the key is resolved through the app's
        // resources.
        return fragment.findPreference(app.getString(key));
    }

    /** Taps a row of the settings list. */
    private static void tap(PreferenceFragment fragment, Preference preference) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the preference object, and a preference with no
            // row fails the test instead of being skipped.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no row for " + preference.getKey());
    }

    /** Taps a row of the open list dialog (and OK where it has one). */
    private static void choose(int row, boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, row, row);
        // A multi-select list commits only on OK, while a single-choice list commits on the row
        // tap, so ok is false for those.
        if (ok) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The main screen as the launcher opens it, loaded from the stand-in server. */
    private static MainActivity loadedMain() {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // MainActivity loads its channels after setup returns, and the pager gets its adapter only
        // once they are in.
        StandIn.idleUntil(() -> pager.getAdapter() != null);
        return main;
    }

    private static void openSettingsFrom(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        idle();
    }

    @Test
    public void aLockChangeFromTheMainScreenReturnsThereToReload() {
        MainActivity main = loadedMain();
        openSettingsFrom(main);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, toSettings);
        PreferenceFragment fragment = open(controller);
        MultiSelectListPreference categories = (MultiSelectListPreference) pref(fragment, R.string.key_category_lock);
        // Entries come from the categories MainActivity loaded; row 1, Sports, is stored by its
        // id, 2.
        assertArrayEquals(new CharSequence[]{"News", "Sports", "Movies"}, categories.getEntries());
        tap(fragment, categories);
        choose(1, true); // Sports
        assertEquals(Collections.singleton("2"), prefs.getStringSet(app.getString(R.string.key_category_lock), null));

        // a rotation keeps the change
        controller.recreate();
        // After a lock change, back starts MainActivity with returnFromSettings set and exactly
        // the NEW_TASK and CLEAR_TOP flags.
        controller.get().onBackPressed();
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("returnFromSettings", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        // back on the main screen the list is read again with the lock: no Sports channel is left
        Robolectric.buildActivity(MainActivity.class, back).setup();
        // The reloaded list must not be empty and must hold no channel from category 2.
        assertFalse(ChannelHelper.channelList.isEmpty());
        for (Channel channel : ChannelHelper.channelList) assertNotEquals(2, channel.getCategory().getCategoryId());
    }

    @Test
    public void listsSummariesAndIdCopyFromTheCache() {
        // First tab 5 and id u-1 are stored before the screen opens, so the summaries show them.
        prefs.edit().putString("channelCache", CACHE).putString(app.getString(R.string.key_first_tab), "5")
                .putString(app.getString(R.string.ultimate_id), "u-1").commit();
        PreferenceFragment fragment = open(Robolectric.buildActivity(SettingsActivity.class));

        MultiSelectListPreference categories = (MultiSelectListPreference) pref(fragment, R.string.key_category_lock);
        // Entries keep the cache order, Sports then News, with their cat_id values as entry
        // values.
        assertArrayEquals(new CharSequence[]{"Sports", "News"}, categories.getEntries());
        assertArrayEquals(new CharSequence[]{"3", "5"}, categories.getEntryValues());
        MultiSelectListPreference countries = (MultiSelectListPreference) pref(fragment, R.string.key_country_lock);
        // The country with an empty name is left out, which leaves only Spain.
        assertArrayEquals(new CharSequence[]{"Spain"}, countries.getEntries());
        assertArrayEquals(new CharSequence[]{"8"}, countries.getEntryValues());
        ListPreference firstTab = (ListPreference) pref(fragment, R.string.key_first_tab);
        // The first tab list puts None as -2 and Favourites as -1 ahead of the categories.
        assertArrayEquals(new CharSequence[]{"None", "Favourites", "Sports", "News"}, firstTab.getEntries());
        assertArrayEquals(new CharSequence[]{"-2", "-1", "3", "5"}, firstTab.getEntryValues());

        assertEquals("News", firstTab.getSummary());
        assertEquals("Ask every time", pref(fragment, R.string.key_default_player).getSummary());
        assertEquals("u-1", pref(fragment, R.string.ultimate_id).getSummary());
        // The value 99 matches no entry, so the summary becomes null.
        firstTab.getOnPreferenceChangeListener().onPreferenceChange(firstTab, "99");
        assertNull(firstTab.getSummary());

        // Tapping the id row copies its value to the clipboard and shows a toast.
        tap(fragment, pref(fragment, R.string.ultimate_id));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("u-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Application ID copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherChangesOnlyUpdateTheSummaryAndBackJustCloses() {
        prefs.edit().putString("channelCache", CACHE).commit();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class);
        PreferenceFragment fragment = open(controller);
        Preference player = pref(fragment, R.string.key_default_player);
        tap(fragment, player);
        // Row 4 of the player list, Android Player, stores the value 3 and becomes the summary.
        choose(4, false); // Android Player
        assertEquals("3", prefs.getString(app.getString(R.string.key_default_player), null));
        assertEquals("Android Player", player.getSummary());

        // Without a lock change, back only finishes the activity and starts nothing.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void lockedSettingsAskForThePassword() {
        MainActivity main = loadedMain();
        // key_lock_settings makes the settings menu item ask for a password first.
        prefs.edit().putBoolean(app.getString(R.string.key_lock_settings), true).commit();

        // Blank input and a wrong password are refused by toast; with no category password stored,
        // 1234 opens settings.
        assertEquals("no password entered", enterPassword(main, "  "));
        assertEquals("invalid password", enterPassword(main, "4321"));
        assertNull(enterPassword(main, "1234"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a category password is stored, 1234 no longer works, and the stored one is accepted
        // even with surrounding spaces.
        prefs.edit().putString(app.getString(R.string.key_category_password), "secret").commit();
        assertEquals("invalid password", enterPassword(main, "1234"));
        assertNull(enterPassword(main, " secret "));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens settings from host, types the password and taps OK; returns the toast shown, if any. */
    private static String enterPassword(MainActivity host, String password) {
        // The toast record is reset so a toast from an earlier attempt is not read as this one's.
        ShadowToast.reset();
        openSettingsFrom(host);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // No toast means the password was accepted; any toast must come with no settings launch.
        if (ShadowToast.getTextOfLatestToast() == null) return null;
        assertNull(shadowOf(host).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }
}
