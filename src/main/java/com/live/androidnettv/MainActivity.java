/*
 * After the tutorial check, onCreate either redraws from stored data or starts two chained network
 * loads: the Backendless settings row, then the channel POST, whose answer is parsed, cached and
 * checked for a block. Every failure ends in loadFailed, which toasts and then draws from whatever
 * is stored, so showCategories is the one place tabs are built. The categories field it fills is
 * what CategoryPagerAdapter reads. Requests carry the activity as tag for cancelling in onDestroy,
 * and the push bus is joined only between onResume and onPause.
 */
package com.live.androidnettv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.iptv.androidwatch.R;
import com.onesignal.OSNotificationReceivedResult;
import com.squareup.otto.Subscribe;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the settings row and the channel data, then shows one tab per category with its channels
 * grouped by country. A failed load leaves the stored data as it is and shows that.
 */
public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    /**
     * Filled by showCategories before the pager adapter is set; the adapter reads it for the tab
     * count, titles and fragments.
     */
    private List<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default shared preferences hold the tutorial flag, the channel cache, the user id, the
        // blocked flag and the first-tab choice.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The tutorial takes this screen's place until it has been finished once.
        if (!prefs.getBoolean("tutorial-c", false)) {
            startActivity(new Intent(this, IntroActivity.class));
            // finish takes this screen off the stack, and return skips setContentView and the
            // loads, which would otherwise run on a screen that is closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Back from a lock change the stored data is shown again with the new locks; any other
        // start fetches it first.
        if (getIntent().getBooleanExtra("returnFromSettings", false))
            showCategories();
        else
            loadSettings();
    }

    private void loadSettings() {
        progressBar.setVisibility(View.VISIBLE);
        // Reads the first row of the Settings table asynchronously; only success moves on to the
        // channel load.
        Backendless.Data.of("Settings").findFirst(new AsyncCallback<Map>() {
            @Override
            public void handleResponse(Map row) {
                // The store object is built only for what its constructor saves; loadChannels
                // reads the URL back through a new SettingsStore, so this must run first.
                new SettingsStore(MainActivity.this, row);
                loadChannels();
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                // The fault code is appended so the toast tells failures apart.
                loadFailed("Error Fetching Settings " + fault.getCode());
            }
        });
    }

    private void loadChannels() {
        Map<String, String> headers = new HashMap<>();
        // The signed value is Base64 wrapped over lines, and a header value is a single line.
        headers.put("Authorization", ChannelHelper.buildAuthHeader(this).replace("\n", ""));
        Map<String, String> params = new HashMap<>();
        // The device id goes in the form body here; the same id is also part of DeviceInfo's
        // payload.
        params.put("device_id", ChannelHelper.getDeviceId(this));
        StringRequest request = ChannelHelper.createRequest(Request.Method.POST, new SettingsStore(this).getLive3Url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean blocked;
                        try {
                            blocked = storeChannelData(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure returns here, so nothing below runs and the stored
                            // data is drawn instead.
                            loadFailed("Failed To Parse Response");
                            return;
                        }
                        if (blocked) {
                            startActivity(new Intent(MainActivity.this, BlockedActivity.class));
                            // finish keeps back from returning to the channel list while blocked.
                            finish();
                        } else
                            showCategories();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley leaves networkResponse null when no response arrived, as on a
                        // timeout or a lost connection, so the status code is added only when
                        // present; a 503, for example, reads "Error Fetching Data 503".
                        loadFailed(error.networkResponse != null
                                ? "Error Fetching Data " + error.networkResponse.statusCode : "Error Fetching Data");
                    }
                }, headers, params);
        // The tag is what onDestroy passes to cancelAll to drop this request if the screen goes
        // away first.
        request.setTag(this);
        // The application context keeps the shared queue from holding on to this activity.
        LiveNetTV.getRequestQueue(getApplicationContext()).add(request);
    }

    /**
     * The cache and the LiveNetTV fields are written only once every part has been read, so an
     * answer missing one keeps the old cache. Returns the blocked flag.
     */
    private boolean storeChannelData(String response) throws JSONException {
        JSONObject data = new JSONObject(response);
        // The result is discarded; the call only makes a missing or non-array channel list throw
        // before anything is stored.
        data.getJSONArray(JsonKeys.get("eY2hhbm5lbHNfbGlzdA=="));
        List<AdPlacement> banners = readPlacements(data.getJSONArray(JsonKeys.get("banner_ads")));
        List<AdPlacement> interstitials = readPlacements(data.getJSONArray(JsonKeys.get("interstitial_ads")));
        JSONArray order = data.getJSONArray(JsonKeys.get("ad_order"));
        Map<Integer, String> labels = new HashMap<>();
        // Maps each ad order id to its label; a repeated id keeps the label seen last.
        for (int i = 0; i < order.length(); i++)
            labels.put(order.getJSONObject(i).getInt("id"), order.getJSONObject(i).getString("label"));
        String userId = data.getString(JsonKeys.get("user_id"));
        boolean blocked = data.getBoolean(JsonKeys.get("user_blocked"));
        // Built for its constructor's effect of storing the settings object; the instance is not
        // kept.
        new SettingsStore(this, data.getJSONObject(JsonKeys.get("settings")));

        // Static fields shared app-wide; they are replaced only after every read above has
        // succeeded.
        LiveNetTV.bannerPlacements = banners;
        LiveNetTV.interstitialPlacements = interstitials;
        LiveNetTV.adNetworksBySlot = labels;
        // The raw response is cached so a later failed load, or a return from settings, can redraw
        // from it; apply writes in the background.
        prefs.edit().putString("channelCache", response)
                .putString(getString(R.string.ultimate_id), userId)
                .putBoolean(getString(R.string.user_blocked), blocked)
                .apply();
        return blocked;
    }

    private static List<AdPlacement> readPlacements(JSONArray array) throws JSONException {
        List<AdPlacement> placements = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            placements.add(new AdPlacement(array.getJSONObject(i)));
        return placements;
    }

    private void loadFailed(String message) {
        ToastUtils.showLongToast(this, message);
        showCategories();
    }

    /**
     * The channel list is parsed again, so the tabs follow the stored data and the current locks.
     * The first tab shown is the one whose category id key_first_tab holds, if any.
     */
    private void showCategories() {
        progressBar.setVisibility(View.GONE);
        ChannelHelper.loadChannels(this, true);
        categories = ChannelHelper.getCategories(this);
        // A new adapter replaces any tabs from a previous draw, and setupWithViewPager then
        // rebuilds the tab strip from its titles.
        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // When nothing is stored, the default matches no category unless one has that id, and the
        // pager stays on tab 0.
        String firstTab = prefs.getString(getString(R.string.key_first_tab), "-2");
        // The loop does not stop at a match, so if two categories share the stored id the later
        // tab is chosen; with ids [0, 7, 3] and "7" stored, tab 1 opens.
        for (int i = 0; i < categories.size(); i++) {
            if (String.valueOf(categories.get(i).getCategoryId()).equals(firstTab))
                viewPager.setCurrentItem(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query opens SearchResultsActivity with the text as its query extra.
                startActivity(new Intent(MainActivity.this, SearchResultsActivity.class).putExtra("query", query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling; results appear
                // only on submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_events) {
            startActivity(new Intent(this, EventsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            ChannelHelper.openSettings(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An in-app push that NotificationExtenderExample posts while the app is in front.
     */
    @Subscribe
    public void onPush(OSNotificationReceivedResult notification) {
        // A null listener on the OK button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(notification.payload.title)
                .setMessage(notification.payload.body)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed means pushes reach this screen only while it is in front;
        // onPause must undo it.
        LiveNetTV.notifier.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveNetTV.notifier.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no response callback touches a
        // destroyed screen.
        LiveNetTV.getRequestQueue(getApplicationContext()).cancelAll(this);
    }

    /**
     * One category's channels, sorted by country and then name, with a sticky header per
     * country. A tap opens the channel's links in SearchResultsActivity.
     */
    public static class CategoryFragment extends Fragment {
        private static final String categoryIdKey = "category_id";

        /**
         * Passing the id through arguments rather than a constructor keeps it when Android
         * recreates the fragment, which needs the empty constructor.
         */
        static CategoryFragment newInstance(int categoryId) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle args = new Bundle();
            args.putInt(categoryIdKey, categoryId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.main_category_grid, container, false);
            final List<Channel> channels = new ArrayList<>();
            ChannelHelper.filterChannels(getContext(), getArguments().getInt(categoryIdKey), channels, false);
            Collections.sort(channels, new Comparator<Channel>() {
                @Override
                public int compare(Channel c1, Channel c2) {
                    // Sorts by country id ascending, then by name ignoring case; channels (2,
                    // "b"), (1, "z"), (2, "A") become (1, "z"), (2, "A"), (2, "b").
                    int countryDiff = c1.getCountry().getCountryId() - c2.getCountry().getCountryId();
                    return countryDiff == 0 ? c1.getName().compareToIgnoreCase(c2.getName()) : countryDiff;
                }
            });
            // Headers come from the sorted list, so they follow the same country order that
            // ChannelGridAdapter expects its runs in.
            List<Country> headers = SearchResultsActivity.buildGroupHeaders(channels);
            StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridview_channels);
            gridView.setEmptyView(view.findViewById(R.id.textview_empty));
            // Sub names on, header counts off.
            gridView.setAdapter(new ChannelGridAdapter(getContext(), channels, headers, true, false));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the channel id travels in the intent, under the cid extra.
                    startActivity(new Intent(getContext(), SearchResultsActivity.class)
                            .putExtra("cid", channels.get(position).getChannelId()));
                }
            });
            return view;
        }
    }

    /**
     * An inner class, so it can read the activity's categories field; one fragment is made per
     * category position.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position;
            // after that the fragment is reused.
            return CategoryFragment.newInstance(categories.get(position).getCategoryId());
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        /**
         * The first category has no name: it is the favourites tab, as the settings call it.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String name = categories.get(position).getCategoryName();
            // A null name gets the fixed title; any other category shows its own name.
            return name == null ? "Favourites" : name;
        }
    }
}
