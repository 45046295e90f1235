/*
 * Shows a day-by-day schedule of events in tabs and plays a channel the user picks from an event,
 * sometimes after an ad. In onCreate, the app either POSTs a signed request to the server or
 * reuses a response cached in the default SharedPreferences. Either path goes through loadEvents,
 * which parses the JSON into the static eventGroups list, sorts it by date and attaches
 * EventsPagerAdapter. The adapter creates one EventDayFragment per day, and each fragment reads
 * its day from eventGroups by index. A channel tap in a fragment reaches the activity through
 * PlayerCallback and playWithAd, which may show a rewarded or interstitial ad before playChannel
 * and launchPlayer resolve the stream and open a player.
 */
package com.live.androidnettv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.iptv.androidwatch.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlayerCallback so that EventDayFragment.onAttach can accept this activity as its host
 * and send channel selections back into playWithAd.
 */
public class EventsActivity extends AppCompatActivity implements PlayerCallback {

    /**
     * Static so the static nested fragment and the pager adapter can read it. It is null until
     * loadEvents runs. Each index is a tab position in sorted date order.
     */
    private static List<EventGroup> eventGroups;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private ProgressDialog progressDialog;
    private InterstitialAd adMobInterstitial;
    private StartAppAd startAppAd;
    private FlurryAdInterstitial flurryAd;
    private AppLovinInterstitialAdDialog appLovinAdDialog;
    /**
     * The preloaded interstitial for the AppLovin path. Null means none has arrived yet or the
     * last one was already displayed.
     */
    private AppLovinAd appLovinAd;
    private AppLovinIncentivizedInterstitial appLovinIncentivizedAd;
    private ChannelFetcher channelFetcher;
    /**
     * Supplies the events refresh interval, the server base URL and the ad thresholds used in
     * playWithAd.
     */
    private SettingsStore adConfig;
    /**
     * Holds the keys eventCache, lastEventFetchTime and lastEventsTime used by the events loading
     * code.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved day pages are not restored: they read eventGroups, which a restarted process
        // fills only once the events are loaded, and loadEvents builds the pages anew.
        super.onCreate(null);
        setContentView(R.layout.activity_events);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        errorLayout = (LinearLayout) findViewById(R.id.linearlayout_error);

        // Not cancelable, so the user cannot dismiss it while launchPlayer waits for a stream to
        // resolve. Only the fetcher callbacks close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");

        adConfig = new SettingsStore(this);

        channelFetcher = new ChannelFetcher(getApplicationContext());

        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String eventCache = prefs.getString("eventCache", null);
        // A default of 0 makes a cache with no stored fetch time count as expired. Example: with
        // getEventsInterval() at 15, the limit is 900,000 ms, so a cache fetched 16 minutes ago is
        // fetched again.
        long lastFetchTime = prefs.getLong("lastEventFetchTime", 0);

        // Fetch fresh events when there is no cache or it has expired, otherwise use the cache
        if (eventCache == null || System.currentTimeMillis() - lastFetchTime >= adConfig.getEventsInterval() * 60000) {
            // Both listeners below hide this spinner again, whether the request succeeds or fails.
            progressBar.setVisibility(View.VISIBLE);

            ApiRequest request = new ApiRequest(Request.Method.POST, adConfig.getBaseUrl() + "events.nettv/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressBar.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);

                            try {
                                // lastEventFetchTime is written only after loadEvents succeeds. A
                                // response that fails to parse leaves the old time in place, so
                                // the next onCreate fetches again.
                                loadEvents(true, response);
                                prefs.edit().putLong("lastEventFetchTime", System.currentTimeMillis()).apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The two parse failures get distinct codes so a user report shows
                                // which exception was thrown.
                                ToastUtils.showLongToast(context, "Failed To Parse Response 604");
                                errorLayout.setVisibility(View.VISIBLE);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                ToastUtils.showLongToast(context, "Failed To Parse Response 610");
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // Volley leaves networkResponse null when no HTTP reply came back at
                            // all, for example on a timeout. In that case the fixed code 607 is
                            // shown instead of a status code.
                            if (error.networkResponse != null) {
                                ToastUtils.showLongToast(context, "Error Fetching Data " + error.networkResponse.statusCode);
                            } else {
                                ToastUtils.showLongToast(context, "Error Fetching Data 607");
                            }
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
            ) {
                // Signed ALLOW token sent with the request
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String signature = ChannelHelper.getSignatureHash(context);
                    String packageName = context.getPackageName();
                    // One timestamp value feeds both the md5 field and the plain field, so the two
                    // always match.
                    long time = System.currentTimeMillis();
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // Six fields are joined with "$": the md5 of the timestamp, the package name,
                    // the signature hash, the same timestamp in plain form, the stored
                    // ultimate_id, and the version code. ultimate_id is empty if it was never
                    // saved.
                    String allow = ChannelHelper.md5(time + "") + "$" + packageName + "$" + signature + "$" + time + "$" + sp.getString("ultimate_id", "") + "$" + BuildInfo.VERSION_CODE;
                    // Base64.DEFAULT wraps lines and ends with a newline, so the form value can
                    // contain line breaks.
                    params.put("ALLOW", Base64.encodeToString(allow.getBytes(), Base64.DEFAULT));
                    return params;
                }
            };

            // Tagging the request with the activity lets onDestroy cancel it through cancelAll.
            request.setTag(this);

            LiveNetTV.getRequestQueue(getApplicationContext())
                    .add(request);
        } else {
            try {
                // Passing false leaves lastEventsTime untouched because no response headers exist
                // for a cached string. A failure here only prints the trace, so the pager stays
                // hidden and no error layout appears.
                loadEvents(false, eventCache);
            } catch (ParseException | JSONException e) {
                e.printStackTrace();
            }
        }

        // Shows the Up arrow, which onOptionsItemSelected turns into finish().
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Preload the interstitials
        loadAdMobInterstitial();
        loadStartAppAd();
        loadAppLovinAd();
        loadFlurryAd();

        // Created once per activity. playWithAd offers it only when isAdReadyToDisplay is true,
        // and the next ad is preloaded after each one is hidden.
        appLovinIncentivizedAd = new AppLovinIncentivizedInterstitial(this);
    }

    /**
     * Expects a JSON object in which each key is a day name and each value is an array of events.
     * Every event must have time, title, type, status and channel_list, or getString/getJSONArray
     * throws and the whole load stops. eventCache is written only at the very end, so a response
     * that fails partway is never cached.
     */
    private void loadEvents(boolean fromNetwork, String response) throws ParseException, JSONException {
        if (fromNetwork) {
            // responseHeaders is a static on ApiRequest holding the headers of the latest
            // response. The server's Date header is stored as lastEventsTime.
            String dateString = ApiRequest.responseHeaders.get("date");
            long time = ChannelHelper.parseHttpDate(dateString);
            prefs.edit().putLong("lastEventsTime", time).apply();
        }
        JSONObject object = new JSONObject(response);
        Iterator<String> iterator = object.keys();
        // A new list replaces the old one before the adapter is attached, because the fragments
        // look up their day in it by index.
        eventGroups = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray dayEvents = object.getJSONArray(key);
            List<EventItem> eventItems = new ArrayList<>();
            for (int j = 0; j < dayEvents.length(); j++) {
                JSONObject o = dayEvents.getJSONObject(j);
                String eventTime = o.getString("time");
                String eventTitle = o.getString("title");
                String eventType = o.getString("type");
                String eventStatus = o.getString("status");
                JSONArray channelList = o.getJSONArray("channel_list");
                List<ChannelItem> channelItems = new ArrayList<>();
                for (int k = 0; k < channelList.length(); k++) {
                    JSONObject channel = channelList.getJSONObject(k);
                    channelItems.add(new ChannelItem(channel));
                }
                eventItems.add(new EventItem(eventTime, eventTitle, eventType, eventStatus, channelItems));
            }
            eventGroups.add(new EventGroup(key, eventItems));
        }

        // Orders the tabs by the date in each group name. A name of the form "label: dd-MM-yyyy"
        // is split at the colon, and the trimmed second part is parsed with the fixed pattern and
        // Locale.US.
        Collections.sort(eventGroups, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareGroups((EventGroup) o1, (EventGroup) o2);
            }

            public int compareGroups(EventGroup o1, EventGroup o2) {
                int val;
                try {
                    // A name without a colon throws ArrayIndexOutOfBoundsException, and a bad date
                    // throws ParseException. The catch handles both and falls back to a plain
                    // string comparison of the whole names.
                    String date1 = o1.getName().split(":")[1].trim();
                    String date2 = o2.getName().split(":")[1].trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    val = sdf.parse(date1).compareTo(sdf.parse(date2));
                } catch (Exception e) {
                    e.printStackTrace();
                    val = o1.getName().compareTo(o2.getName());
                }
                return val;
            }
        });

        // A new adapter is built on every load. setupWithViewPager then creates one tab per page
        // using getPageTitle.
        EventsPagerAdapter adapter = new EventsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // Saves the raw string only after the pager is built, so the cache always holds a response
        // that parsed. On the cache path the same string is written back unchanged.
        prefs.edit().putString("eventCache", response).apply();
    }

    @Override
    public void onChannelSelected(Channel channel, StreamInfo link) {
        // Every selection from a fragment goes through the ad logic before any player starts.
        playWithAd(channel, link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the activity. The item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending events request keeps its listeners from touching this activity's
        // views after it is destroyed.
        if (LiveNetTV.getRequestQueue(getApplicationContext()) != null) {
            // The same activity object passed to request.setTag in onCreate is passed here.
            LiveNetTV.getRequestQueue(getApplicationContext()).cancelAll(this);
        }
    }

    /**
     * Chooses between three routes: offering a rewarded video, trying the interstitial networks in
     * priority order, or playing at once. Uses the shared static state in LiveNetTV and
     * SettingsStore, so the counts carry over across activities in the same process.
     */
    public void playWithAd(final Channel channel, final StreamInfo link) {
        long timePassed = System.currentTimeMillis() - LiveNetTV.lastSupportPromptTime;

        // The rewarded prompt needs all three: enough time since
        // LiveNetTV.lastSupportPromptTime, no rewarded ad shown yet in this process, and an ad
        // already preloaded. Example: getSupportPromptMinutes() at 30 needs timePassed of at least
        // 1,800,000 ms.
        if ((timePassed >= adConfig.getSupportPromptMinutes() * 60 * 1000) && !LiveNetTV.rewardedAdShown && appLovinIncentivizedAd.isAdReadyToDisplay()) {
            // The prompt time is reset as soon as the dialog opens, before the user answers, so
            // either answer starts the wait again.
            LiveNetTV.lastSupportPromptTime = System.currentTimeMillis();
            new AlertDialog.Builder(this)
                    .setTitle("Support Us")
                    .setMessage("Hi Respected User!\nYou have spent approximately " + timePassed / (60 * 1000)
                            + " minutes using IPTV Watch. If you are enjoying then don't forget to support us by watching a small video clip so that the service remains FREE.")
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining counts as one play toward the interstitial threshold.
                            SettingsStore.playsSinceInterstitial++;
                        }
                    })
                    .setPositiveButton("Yeah Sure!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appLovinIncentivizedAd.show(EventsActivity.this, null, null, new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {
                                    // rewardedAdShown is static, so once a rewarded ad has been
                                    // shown the prompt is never offered again until the process
                                    // restarts.
                                    LiveNetTV.rewardedAdShown = true;
                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {
                                    Toast.makeText(EventsActivity.this, "Thank you for supporting us", Toast.LENGTH_SHORT).show();
                                    // Playback is deferred until the rewarded ad closes. The next
                                    // rewarded ad is then preloaded and an Answers event is logged
                                    // with the source attribute "SearchResults".
                                    playChannel(channel, link);
                                    appLovinIncentivizedAd.preload(null);
                                    Answers.getInstance().logCustom(new CustomEvent("Video Ad Watched")
                                            .putCustomAttribute("source", "SearchResults"));
                                }
                            });
                        }
                    })
                    .show();
        } else {
            // Once enough plays have passed, try the configured ad networks in priority order
            SettingsStore.playsSinceInterstitial++;
            // playsSinceInterstitial counts plays since the last interstitial. Example: with
            // getPlaysPerInterstitial() at 3, the first two plays start at once and the third tries
            // the networks. The counter resets only when a network actually shows an ad, so if
            // none is ready, every following play tries again.
            if (SettingsStore.playsSinceInterstitial >= adConfig.getPlaysPerInterstitial()) {
                // getAdNetwork(n) gives the network name for priority slot n. A null slot is
                // skipped by the checks below.
                String network1 = ChannelHelper.getAdNetwork(1);
                String network2 = ChannelHelper.getAdNetwork(2);
                String network3 = ChannelHelper.getAdNetwork(3);
                String network4 = ChannelHelper.getAdNetwork(4);

                // The && short-circuits, so tryAdNetwork runs only for a non-null name. Once a
                // network shows an ad, no later slot is tried, and playback happens in that ad's
                // close callback.
                if (network1 != null && tryAdNetwork(network1, channel, link)) {
                    SettingsStore.playsSinceInterstitial = 0;
                } else if (network2 != null && tryAdNetwork(network2, channel, link)) {
                    SettingsStore.playsSinceInterstitial = 0;
                } else if (network3 != null && tryAdNetwork(network3, channel, link)) {
                    SettingsStore.playsSinceInterstitial = 0;
                } else if (network4 != null && tryAdNetwork(network4, channel, link)) {
                    SettingsStore.playsSinceInterstitial = 0;
                } else {
                    // When no network could show an ad, the channel plays at once and the counter
                    // keeps its raised value.
                    playChannel(channel, link);
                }
            } else {
                playChannel(channel, link);
            }
        }
    }

    /**
     * Maps a network name to its show method. An unknown name hits default and returns false, so
     * playWithAd moves on to the next slot.
     */
    private boolean tryAdNetwork(String network, Channel channel, StreamInfo link) {
        boolean status = false;
        switch (network) {
            case "admob":
                status = showAdMobAd(channel, link);
                break;

            case "startapp":
                status = showStartAppAd(channel, link);
                break;

            case "applovin":
                status = showAppLovinAd(channel, link);
                break;

            case "flurry":
                status = showFlurryAd(channel, link);
                break;

            default:
                break;
        }
        return status;
    }

    /**
     * Returns true only when an ad is actually shown. Playback then waits for onAdClosed, which
     * also loads the next interstitial.
     */
    private boolean showAdMobAd(final Channel channel, final StreamInfo link) {
        if (adMobInterstitial == null || !adMobInterstitial.isLoaded()) {
            return false;
        }
        // The listener is set again on every show so its closure plays this call's channel and
        // link.
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdMobInterstitial();
                playChannel(channel, link);
            }
        });
        adMobInterstitial.show();
        return true;
    }

    /**
     * The one-element array lets the anonymous listener change a value captured from this method.
     * Playback and reload in adHidden happen only if the ad was not clicked.
     */
    private boolean showStartAppAd(final Channel channel, final StreamInfo link) {
        final boolean[] clicked = {false};
        if (startAppAd == null || !startAppAd.isReady()) {
            return false;
        }
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                if (!clicked[0]) {
                    playChannel(channel, link);
                    loadStartAppAd();
                }
            }

            @Override
            public void adDisplayed(Ad ad) {
            }

            @Override
            public void adClicked(Ad ad) {
                clicked[0] = true;
            }

            @Override
            public void adNotDisplayed(Ad ad) {
            }
        });
        return true;
    }

    private boolean showAppLovinAd(final Channel channel, final StreamInfo link) {
        // A null ad means nothing is ready, so the caller falls through to the next network.
        if (appLovinAd == null) {
            return false;
        }
        appLovinAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                // Clearing the field on display keeps the same ad object from being offered again.
                // A new one arrives only through loadAppLovinAd in adHidden.
                EventsActivity.this.appLovinAd = null;
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                playChannel(channel, link);
                loadAppLovinAd();
            }
        });
        // appLovinAd becomes non-null only through loadAppLovinAd, which creates appLovinAdDialog
        // first, so the dialog exists here.
        appLovinAdDialog.showAndRender(appLovinAd);
        return true;
    }

    private boolean showFlurryAd(final Channel channel, final StreamInfo link) {
        // flurryAd is null here only after a failed fetch released it; onCreate's loadFlurryAd
        // creates it.
        if (flurryAd == null) {
            loadFlurryAd();
            return false;
        }
        if (!flurryAd.isReady()) {
            return false;
        }
        // Replaces the mostly empty listener installed by loadFlurryAd with one that plays the
        // channel when the ad closes.
        flurryAd.setListener(new FlurryAdInterstitialListener() {
            @Override
            public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
                playChannel(channel, link);
                // loadFlurryAd reuses this same object, installs its own listener again and
                // fetches the next ad.
                loadFlurryAd();
            }

            @Override
            public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
            }
        });
        flurryAd.displayAd();
        return true;
    }

    /**
     * A stored player of "-1" means no default has been chosen. Otherwise the stored number
     * indexes the comma-separated compatibility flags. Example: flags "1,0,1" with stored "1" give
     * "0", so the selector dialog opens. With stored "2", player 2 launches directly.
     */
    public void playChannel(final Channel channel, final StreamInfo link) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String playerType = prefs.getString(getString(R.string.key_default_player), "-1");
        if (playerType.equals("-1") || link.getPlayerCompatibility().split(",")[Integer.parseInt(playerType)].equals("0")) {
            new PlayerSelectorDialog(this)
                    .show(link.getPlayerCompatibility(), new PlayerSelectorDialog.PlayerChoiceListener() {
                        @Override
                        public void onPlayerSelected(PlayerGridItem playerChoice) {
                            // A choice of -1 launches nothing.
                            if (playerChoice.getPlayerType() != -1) {
                                launchPlayer(playerChoice.getPlayerType(), channel, link);
                            }
                        }
                    });
        } else {
            launchPlayer(Integer.parseInt(playerType), channel, link);
        }
    }

    /**
     * Checks connectivity first, then shows the blocking dialog while ChannelFetcher resolves the
     * link into a playable URL in the background.
     */
    private void launchPlayer(final int playerType, final Channel channel, final StreamInfo link) {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        channelFetcher.resolve(link, new ChannelFetcher.ChannelFetcherListener() {
            @Override
            public void onStream(StreamInfo newStreamLink, String url) {
                // The callback can arrive after the user has left. isDestroyed exists only from
                // API 17 (JELLY_BEAN_MR1), so older devices rely on the isFinishing check alone.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
                    try {
                        // If dismissing fails, the callback returns without a toast or a player
                        // launch.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        return;
                    }
                    // An empty URL counts as a failure. It is reported to Answers with the channel
                    // name, stream id, country and category.
                    if (url.isEmpty()) {
                        Toast.makeText(EventsActivity.this, "error fetching data", Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(
                                new CustomEvent("Error Fetching Data")
                                        .putCustomAttribute("Channel", channel.getName())
                                        .putCustomAttribute("Stream ID", link.getStreamId())
                                        .putCustomAttribute("Country", channel.getCountry().getCountryName())
                                        .putCustomAttribute("Category", channel.getCategory().getCategoryName())
                        );
                    } else {
                        // The player receives the StreamInfo the fetcher returned, not the link
                        // that was passed in.
                        PlayerLauncher.launchPlayer(EventsActivity.this, playerType, channel, url, newStreamLink);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        return;
                    }
                    String toastMessage;
                    // An empty error gives the plain message. Otherwise the error text is added in
                    // parentheses.
                    if (error.isEmpty()) {
                        toastMessage = "Error Fetching Data";
                    } else {
                        toastMessage = "Error Fetching Data (" + error + ")";
                    }
                    Toast.makeText(EventsActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a new InterstitialAd on every call. The skip logic described below depends only on
     * the first placement entry.
     */
    private void loadAdMobInterstitial() {
        if (LiveNetTV.interstitialPlacements != null && LiveNetTV.interstitialPlacements.size() >= 1) {
            // The first entry of LiveNetTV.interstitialPlacements holds the AdMob placement. A
            // status of 0 skips loading, which leaves showAdMobAd returning false unless an earlier
            // interstitial was loaded.
            AdPlacement placement = LiveNetTV.interstitialPlacements.get(0);
            if (placement.getStatus() != 0) {
                adMobInterstitial = new InterstitialAd(this);
                adMobInterstitial.setAdUnitId(placement.getPlacementId());
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("F62FE61A56BE83DD9B0A26B2A5250EB4").build();
                adMobInterstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Creates the StartAppAd object once and reuses it. Each call starts loading the next ad on
     * that same object.
     */
    private void loadStartAppAd() {
        if (startAppAd == null) {
            startAppAd = new StartAppAd(this);
        }
        startAppAd.loadAd();
    }

    /**
     * Creates the interstitial for the ad space "interstitial_1" only when none exists. The
     * targeting, listener and fetch are applied again on every call.
     */
    private void loadFlurryAd() {
        if (flurryAd == null) {
            flurryAd = new FlurryAdInterstitial(this, "interstitial_1");
        }
        FlurryAdTargeting targeting = new FlurryAdTargeting();
        targeting.setEnableTestAds(true);
        flurryAd.setTargeting(targeting);
        // The only action in this listener is the error handler below. showFlurryAd replaces the
        // listener just before displaying an ad.
        flurryAd.setListener(new FlurryAdInterstitialListener() {
            @Override
            public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
            }

            @Override
            public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
                // A failed fetch destroys this interstitial object; the next show check creates
                // and fetches a new one.
                flurryAdInterstitial.destroy();
                flurryAd = null;
            }
        });
        flurryAd.fetchAd();
    }

    /**
     * The dialog is created once. Each call asks the SDK asynchronously for one interstitial-size
     * ad. A received ad is stored, and a failure clears the field so showAppLovinAd returns false.
     */
    private void loadAppLovinAd() {
        if (appLovinAdDialog == null) {
            appLovinAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), this);
        }
        AppLovinSdk.getInstance(getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                EventsActivity.this.appLovinAd = appLovinAd;
            }

            @Override
            public void failedToReceiveAd(int i) {
                EventsActivity.this.appLovinAd = null;
            }
        });
    }

    /**
     * One tab page. Each event in the day is a group of the expandable list, and its channels are
     * the children. The day is chosen by the index in the arguments bundle, which points into the
     * static eventGroups.
     */
    public static class EventDayFragment extends Fragment {
        private static final String sectionNumberKey = "section_number";
        /**
         * Static, so it is shared by every page. It is set in onAttach and set to null in
         * onDetach.
         */
        private static PlayerCallback channelListener;

        static EventDayFragment newInstance(int sectionNumber) {
            EventDayFragment fragment = new EventDayFragment();
            Bundle args = new Bundle();
            args.putInt(sectionNumberKey, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_epg, container, false);
            final ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.listview);
            int dayIndex = getArguments().getInt(sectionNumberKey);
            // dayIndex is the page position, and it matches the sorted order of eventGroups.
            final List<EventItem> eventItems = eventGroups.get(dayIndex).getEventItems();
            listView.setAdapter(new EpgAdapter(getContext(), eventItems));

            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // groupPosition picks the event and childPosition picks the channel within it.
                    ChannelItem channelItem = eventItems.get(groupPosition).getChannels().get(childPosition);

                    final List<StreamInfo> links = new ArrayList<>();

                    if (!channelItem.getStreamUrl().isEmpty()) {
                        // An event's direct stream URL becomes the first link. Its compatibility
                        // string has nine "1" flags, so playChannel finds "1" for stored player
                        // indexes 0 to 8.
                        links.add(new StreamInfo(1, channelItem.getStreamUrl(), 43, "", "", "", "", "", "1,1,1,1,1,1,1,1,1"));
                    }

                    // Looks for a known channel whose trimmed subName equals the event's channel
                    // name, ignoring case. The first match wins, and its streams are added after
                    // any direct link.
                    List<Channel> channels = ChannelHelper.loadChannels(getContext(), false);
                    Channel temp = null;

                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).getSubName().trim().equalsIgnoreCase(channelItem.getChannelName())) {
                            temp = channels.get(i);
                            break;
                        }
                    }

                    final Channel channel;
                    if (temp != null) {
                        channel = temp;
                        links.addAll(temp.getStreams());
                    } else {
                        // With no match, a placeholder Channel with id -1 is built from the
                        // event's channel name, so only the direct link can be offered.
                        channel = new Channel(-1, channelItem.getChannelName(), channelItem.getChannelName(), "", null, null, null);
                    }

                    if (links.size() == 0) {
                        Toast.makeText(getContext(), "Channel Not Available", Toast.LENGTH_SHORT).show();
                    } else if (links.size() > 1) {
                        String[] names = new String[links.size()];
                        for (int i = 0; i < links.size(); i++) {
                            // Labels are numbered from 1. Quality is added unless it is empty or
                            // the literal text "null". Example: quality "HD" at index 0 gives
                            // "Link 1 (HD)".
                            String label = "Link " + (i + 1);
                            String quality = links.get(i).getQuality();
                            if (quality.equals("null") || quality.isEmpty()) {
                                names[i] = label;
                            } else {
                                names[i] = label + " (" + quality + ")";
                            }
                        }

                        new AlertDialog.Builder(getActivity())
                                .setTitle("We have got multiple links for " + channel.getName() + ". Please select one")
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dispatchChannelSelected(channel, links.get(which));
                                    }
                                })
                                .show();
                    } else if (links.size() == 1) {
                        dispatchChannelSelected(channel, links.get(0));
                    } else {
                        Toast.makeText(getActivity(), R.string.no_links_available, Toast.LENGTH_SHORT).show();
                    }

                    // Returning true tells the list that the click was handled.
                    return true;
                }
            });

            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Remembers the open group so that expanding another group collapses it, leaving
                // at most one open. -1 means none is open.
                int expandedGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition != expandedGroup) {
                        listView.collapseGroup(expandedGroup);
                    }
                    // An event without channels shows a toast and is collapsed right away, and the
                    // tracker is reset so no group counts as open.
                    if (eventItems.get(groupPosition).getChannels().size() == 0) {
                        Toast.makeText(getContext(), "No Channels Available For This Event!", Toast.LENGTH_SHORT).show();
                        listView.collapseGroup(groupPosition);
                        expandedGroup = -1;
                    } else {
                        expandedGroup = groupPosition;
                    }
                }
            });


            return view;
        }

        /**
         * Static so the link chooser's dialog callback can reach it. A selection made while no
         * host is attached is dropped without notice.
         */
        public static void dispatchChannelSelected(Channel channel, StreamInfo link) {
            if (channelListener != null) {
                channelListener.onChannelSelected(channel, link);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Attaching to a host that does not implement PlayerCallback throws right away.
            if (context instanceof PlayerCallback) {
                channelListener = (PlayerCallback) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement PlayerCallback");
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            channelListener = null;
        }
    }

    /**
     * One page per EventGroup. getCount and getPageTitle read the static eventGroups, so this
     * adapter must be attached only after loadEvents has filled that list.
     */
    public class EventsPagerAdapter extends FragmentPagerAdapter {
        EventsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the position is passed, and the fragment looks its day up in eventGroups.
            return EventDayFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return eventGroups.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return eventGroups.get(position).getName();
        }
    }
}
