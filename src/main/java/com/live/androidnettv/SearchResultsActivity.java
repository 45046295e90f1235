/*
 * Shows the channels that match a search passed in the launching intent and plays the one the user
 * picks, putting an ad in front of playback when the counters allow. onCreate filters and sorts
 * the cached channel list, builds country headers for the grid and starts loading ads from AdMob,
 * StartApp, AppLovin and Flurry. A grid tap goes through link choice to playLinkWithAd, which
 * either offers a rewarded video, shows the first ready interstitial or plays at once. Whenever an
 * ad is shown, playback waits for that ad's close callback, and playLink then resolves the stream
 * URL before handing it to the chosen player. Ad timing rests on static state shared with
 * LiveNetTV and SettingsStore.
 */
package com.live.androidnettv;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.iptv.androidwatch.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultsActivity extends AppCompatActivity {
    /**
     * Turns a StreamInfo into a playable URL; playWithPlayer reports the result through its
     * listener.
     */
    private ChannelFetcher linkFetcher;
    private ProgressDialog progressDialog;
    /**
     * Set each time a stream is resolved; onActivityResult measures elapsed time from it.
     */
    private long playStartTime;
    /**
     * Each of the next ad fields holds the object its load method last prepared; null or not-ready
     * means that network is skipped.
     */
    private InterstitialAd adMobInterstitial;
    private StartAppAd startAppAd;
    private FlurryAdInterstitial flurryInterstitial;
    private AppLovinInterstitialAdDialog appLovinDialog;
    private AppLovinAd appLovinAd;
    private AppLovinIncentivizedInterstitial appLovinIncentivized;
    /**
     * Supplies the minute and play thresholds read by playLinkWithAd and onActivityResult.
     */
    private SettingsStore adConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // The fetcher and adConfig must exist before any grid tap, since both are used on the play
        // path.
        linkFetcher = new ChannelFetcher(this);

        Intent intent = getIntent();
        String query = intent.getStringExtra("query");
        int cid = intent.getIntExtra("cid", 0);
        adConfig = new SettingsStore(this);
        // The results and all ad networks start loading here, so ads can already be ready by the
        // time of the first tap.
        loadSearchResults(query, cid);
        loadInterstitialAd();
        loadStartAppAd();
        loadAppLovinAd();
        loadFlurryAd();
        loadBannerAd();
        // Created last, but used only from click handlers, which cannot run before onCreate
        // returns.
        appLovinIncentivized = new AppLovinIncentivizedInterstitial(this);
    }

    private void loadSearchResults(String query, int cid) {
        // Final so the grid's click listener can index into the same sorted list the adapter
        // shows.
        final List<Channel> matches = new ArrayList<>();

        // The cached string only gates the search; the channels themselves come from
        // ChannelHelper. With no cache, the screen shows neither results nor a message.
        String cache = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("channelCache", null);
        if (cache != null) {
            // The text test is a case-insensitive substring match on the trimmed query: a query of
            // " news " matches a channel named "World News".
            List<Channel> channels = ChannelHelper.loadChannels(this, false);
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                int channelId = channel.getChannelId();
                // cid 0 means a text search, otherwise match the channel id
                if (cid == 0 ? channel.getName().toUpperCase().contains(query.trim().toUpperCase()) : cid == channelId)
                    matches.add(channel);
            }

            // The query is echoed as typed, untrimmed, inside the message.
            if (matches.size() == 0)
                ((TextView) findViewById(R.id.textview_1)).setText("No results found for \"" + query + "\"");
            else {
                // Orders by country id first, then by name ignoring case: channels in country 2
                // come before country 5, and within one country "abc" comes before "Bcd". The
                // header builder depends on this grouping.
                Collections.sort(matches, new Comparator() {
                    @Override
                    public int compare(Object o, Object o2) {
                        return compareChannels((Channel) o, (Channel) o2);
                    }

                    public int compareChannels(Channel c1, Channel c2) {
                        int countryDiff = c1.getCountry().getCountryId() - c2.getCountry().getCountryId();
                        return countryDiff == 0 ? c1.getName().compareToIgnoreCase(c2.getName()) : countryDiff;
                    }
                });
                // One header per country run, so the adapter can pair each header with its block
                // of sorted channels.
                List<Country> headers = buildGroupHeaders(matches);
                ChannelGridAdapter adapter = new ChannelGridAdapter(this, matches, headers, false, true);
                StickyGridHeadersGridView channelGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview_channels);
                // Headers scroll with the grid instead of pinning to the top.
                channelGridView.setAreHeadersSticky(false);
                channelGridView.setAdapter(adapter);
                channelGridView.setVisibility(View.VISIBLE);

                channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Both guards return quietly when the tapped position does not map to a
                        // channel in matches.
                        if (matches.size() == 0)
                            return;
                        if (position < 0 || position >= matches.size())
                            return;
                        final Channel channel = matches.get(position);
                        final List<StreamInfo> links = channel.getStreams();
                        // More than one stream opens a picker; exactly one plays directly; none
                        // shows a toast.
                        if (links.size() > 1) {
                            String[] items = new String[links.size()];
                            for (int i = 0; i < links.size(); i++) {
                                String title = "Link " + (i + 1);
                                String quality = links.get(i).getQuality();
                                // Labels are numbered from 1. A quality of "HD" on the second
                                // stream gives "Link 2 (HD)"; an empty quality or the literal text
                                // "null" gives just "Link 2".
                                if (quality.equals("null") || quality.isEmpty())
                                    items[i] = title;
                                else
                                    items[i] = title + " (" + quality + ")";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultsActivity.this);
                            builder.setTitle("We have got multiple links for " + channel.getName() + ". Please select one")
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the row index in items, which matches the
                                            // index in links because both were filled in the same
                                            // order.
                                            playLinkWithAd(channel, links.get(which));
                                        }
                                    })
                                    .show();
                        } else if (links.size() == 1)
                            playLinkWithAd(channel, links.get(0));
                        else
                            Toast.makeText(SearchResultsActivity.this, R.string.no_links_available, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Picks the ad, if any, that precedes playback. The "Support Us" prompt is offered only when
     * getSupportPromptMinutes() minutes have passed since LiveNetTV.lastSupportPromptTime,
     * LiveNetTV.rewardedAdShown is false and an incentivized ad is ready. Otherwise the
     * interstitial counter decides.
     */
    public void playLinkWithAd(final Channel channel, final StreamInfo link) {

        // Elapsed time since the last support prompt, shared across screens through the static
        // field.
        long val = System.currentTimeMillis() - LiveNetTV.lastSupportPromptTime;
        // getSupportPromptMinutes() at 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        if (val >= (adConfig.getSupportPromptMinutes() * 60 * 1000) && !LiveNetTV.rewardedAdShown && appLovinIncentivized.isAdReadyToDisplay()) {
            // Stamped before the dialog is shown, so the next prompt waits another full interval
            // whichever button is pressed.
            LiveNetTV.lastSupportPromptTime = System.currentTimeMillis();

            AlertDialog.Builder adDialog = new AlertDialog.Builder(this);
            // Shown in whole minutes by integer division: 1,950,000 ms gives 32.
            adDialog.setTitle("Support Us").setMessage("Hi Respected User!\nYou have spent approximately " + (val / 60000) + " minutes using IPTV Watch. " +
                    "If you are enjoying then don't forget to support us by watching a small video clip so that the service remains FREE.").
                    setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining only bumps the interstitial counter; this handler does not
                            // call playLink.
                            SettingsStore.playsSinceInterstitial++;
                        }
                    }).setPositiveButton("Yeah Sure!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Playback is deferred until the video is hidden.
                    appLovinIncentivized.show(SearchResultsActivity.this, null, null, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            // Nothing in this class resets rewardedAdShown, so after one displayed
                            // video the prompt is not offered again in this process.
                            LiveNetTV.rewardedAdShown = true;
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            Toast.makeText(SearchResultsActivity.this, "Thank you for supporting us", Toast.LENGTH_SHORT).show();
                            // After the video closes the stream plays, the next incentivized ad is
                            // preloaded and the event is logged with its source screen.
                            playLink(channel, link);
                            appLovinIncentivized.preload(null);
                            Answers.getInstance().logCustom(new CustomEvent("Video Ad Watched").
                                    putCustomAttribute("source", "SearchResults"));
                        }
                    });
                }
            }).show();
        } else {
            // playsSinceInterstitial is a static counter shared by all instances and counts plays
            // since the last interstitial. Ads are tried only once it reaches
            // getPlaysPerInterstitial(). With getPlaysPerInterstitial() at 3, the third play tries
            // the networks.
            SettingsStore.playsSinceInterstitial++;
            if (SettingsStore.playsSinceInterstitial >= adConfig.getPlaysPerInterstitial()) {
                boolean success = false;

                // Try the configured ad networks in priority order
                String network1 = ChannelHelper.getAdNetwork(1);
                String network2 = ChannelHelper.getAdNetwork(2);
                String network3 = ChannelHelper.getAdNetwork(3);
                String network4 = ChannelHelper.getAdNetwork(4);

                // Networks 1 to 4 are tried in order and the chain stops at the first one that
                // actually shows an ad. A null slot is skipped.
                if (network1 != null) {
                    success = tryAdNetwork(network1, channel, link);
                    // Only a shown ad resets the counter to 0; when every network fails the
                    // counter keeps growing, so the next play tries again.
                    SettingsStore.playsSinceInterstitial = success ? 0 : SettingsStore.playsSinceInterstitial;
                }
                if (!success && network2 != null) {
                    success = tryAdNetwork(network2, channel, link);
                    SettingsStore.playsSinceInterstitial = success ? 0 : SettingsStore.playsSinceInterstitial;
                }
                if (!success && network3 != null) {
                    success = tryAdNetwork(network3, channel, link);
                    SettingsStore.playsSinceInterstitial = success ? 0 : SettingsStore.playsSinceInterstitial;
                }
                if (!success && network4 != null) {
                    success = tryAdNetwork(network4, channel, link);
                    SettingsStore.playsSinceInterstitial = success ? 0 : SettingsStore.playsSinceInterstitial;
                }
                // No ad was shown, so nothing will call playLink from a close callback and
                // playback starts here.
                if (!success)
                    playLink(channel, link);
            } else
                playLink(channel, link);
        }
    }

    /**
     * Maps a configured network name to its show method; an unrecognised name leaves success
     * false, and the chain moves to the next slot.
     */
    private boolean tryAdNetwork(String network, Channel channel, StreamInfo link) {
        boolean success = false;
        switch (network) {
            case "admob":
                success = showAdMobInterstitial(channel, link);
                break;
            case "startapp":
                success = showStartAppAd(channel, link);
                break;
            case "applovin":
                success = showAppLovinAd(channel, link);
                break;
            case "flurry":
                success = showFlurryAd(channel, link);
                break;
        }
        return success;
    }

    /**
     * Returns true only when an ad is really shown, since the caller then relies on onAdClosed to
     * start playback.
     */
    private boolean showAdMobInterstitial(final Channel channel, final StreamInfo link) {
        boolean success;
        if (adMobInterstitial == null || !adMobInterstitial.isLoaded())
            success = false;
        else {
            // The listener is replaced on each show so the close callback plays this call's
            // channel and link, then loads a fresh ad for next time.
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    playLink(channel, link);
                }
            });
            adMobInterstitial.show();
            success = true;
        }
        return success;
    }

    private boolean showStartAppAd(final Channel channel, final StreamInfo link) {
        boolean success;
        // One-element array so the anonymous listener can record a click in a variable it shares
        // with this method.
        final boolean[] clicked = new boolean[1];
        if (startAppAd == null || !startAppAd.isReady()) {
            success = false;
        } else {
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    // When the ad was clicked, adHidden neither plays the link nor loads a new ad;
                    // otherwise both happen after the ad closes.
                    if (!clicked[0]) {
                        playLink(channel, link);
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
            // True as soon as showAd is called; adNotDisplayed has an empty body.
            success = true;
        }
        return success;
    }

    private boolean showAppLovinAd(final Channel channel, final StreamInfo link) {
        boolean success;
        // appLovinAd is set by loadAppLovinAd's adReceived callback, so it stays null until a load
        // has finished.
        if (appLovinAd == null)
            success = false;
        else {
            appLovinDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    // Cleared once displayed so the same ad object is not passed to showAndRender
                    // a second time.
                    appLovinAd = null;
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    // Plays after the ad closes, then starts loading the next interstitial.
                    playLink(channel, link);
                    loadAppLovinAd();
                }
            });
            appLovinDialog.showAndRender(appLovinAd);
            success = true;
        }
        return success;
    }

    private boolean showFlurryAd(final Channel channel, final StreamInfo link) {
        boolean success;
        // flurryInterstitial is created in loadFlurryAd during onCreate, and again here after a
        // failed fetch released it.
        if (flurryInterstitial == null) {
            loadFlurryAd();
            success = false;
        } else if (!flurryInterstitial.isReady())
            success = false;
        else {
            // This listener takes the place of the one loadFlurryAd set, including its onError,
            // until onClose calls loadFlurryAd again.
            flurryInterstitial.setListener(new FlurryAdInterstitialListener() {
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
                    // Playback waits for the close; the reload then puts loadFlurryAd's listener
                    // back in place.
                    playLink(channel, link);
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
            flurryInterstitial.displayAd();
            success = true;
        }
        return success;
    }

    /**
     * Returns one Country per run of equal country ids, in list order, so matches must already be
     * sorted by country. lastCountryId starts at 0, so a leading group with country id 0 gets no
     * header.
     */
    static List<Country> buildGroupHeaders(List<Channel> matches) {
        List<Country> groupHeaders = new ArrayList<>();
        // Example: sorted country ids 2, 2, 5, 5, 5 yield headers for 2 and 5. A later country
        // that breaks the sort order would add a new header each time its id changes.
        int lastCountryId = 0;

        for (int i = 0; i < matches.size(); i++) {
            Channel channel = matches.get(i);
            Country country = channel.getCountry();
            if (country.getCountryId() != lastCountryId) {
                groupHeaders.add(country);
                lastCountryId = country.getCountryId();
            }
        }

        return groupHeaders;
    }

    public void playLink(final Channel channel, final StreamInfo link) {
        // "-1" is both the stored value for "always ask" and the default when no player has been
        // saved.
        String defaultPlayer = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_default_player), "-1");
        if (defaultPlayer.equals("-1")) {
            // The selector is offered the link's player compatibility, and the choice is used for
            // this play only; nothing here stores it.
            PlayerSelectorDialog dialog = new PlayerSelectorDialog(this);
            dialog.show(link.getPlayerCompatibility(), new PlayerSelectorDialog.PlayerChoiceListener() {
                @Override
                public void onPlayerSelected(PlayerGridItem item) {
                    // A picked item whose type is -1 plays nothing.
                    if (item.getPlayerType() != -1)
                        playWithPlayer(item.getPlayerType(), channel, link);
                }
            });
        } else
            playWithPlayer(Integer.parseInt(defaultPlayer), channel, link);
    }

    private void playWithPlayer(final int player, final Channel channel, final StreamInfo link) {
        // Without a connection nothing is resolved and playStartTime stays unchanged.
        if (!NetworkUtils.isConnected(this))
            Toast.makeText(this, "no internet connection", Toast.LENGTH_SHORT).show();
        else {
            // onActivityResult measures getInterstitialDelayMinutes() minutes from this moment
            // before showing an interstitial.
            playStartTime = System.currentTimeMillis();
            // One progress dialog is kept per activity and reused on later plays.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("Please Wait");
            // Not cancelable, so the user waits until the fetcher calls back.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Both callbacks may arrive after the user has left the screen, so each one first
            // checks that the activity is still alive.
            linkFetcher.resolve(link, new ChannelFetcher.ChannelFetcherListener() {
                @Override
                public void onStream(StreamInfo streamInfo, String url) {
                    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older devices rely on
                    // isFinishing alone.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && isDestroyed())
                            || isFinishing())
                        return;
                    // An empty URL is reported as a fetch error; here the toast is shown even when
                    // dismissing the dialog throws.
                    if (url.isEmpty()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                        Toast.makeText(SearchResultsActivity.this, "Error Fetching Data", Toast.LENGTH_SHORT).show();
                    } else {
                        // If dismissing fails, the player is not launched.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                            return;
                        }
                        // The resolved URL, not the original link, is what reaches the player,
                        // along with the StreamInfo from the fetcher.
                        PlayerLauncher.launchPlayer(SearchResultsActivity.this, player, channel, url, streamInfo);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && isDestroyed())
                            || isFinishing())
                        return;
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                        return;
                    }
                    String msg;
                    // The fetcher's message is appended in brackets when it is not empty.
                    if (!errMsg.isEmpty())
                        msg = "Error Fetching Data (" + errMsg + ")";
                    else
                        msg = "Error Fetching Data";
                    Toast.makeText(SearchResultsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * The banner uses the third entry of LiveNetTV.bannerPlacements as its placement; a missing
     * entry or status 0 means no banner.
     */
    private void loadBannerAd() {
        // Fewer than three placements, or a disabled third one, leaves the layout untouched.
        if (LiveNetTV.bannerPlacements == null || LiveNetTV.bannerPlacements.size() < 3) {
            return;
        }
        final AdPlacement placement = LiveNetTV.bannerPlacements.get(2);
        if (placement.getStatus() == 0) {
            return;
        }
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(placement.getPlacementId());
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout);
        // Index 1 is where the banner sits, so removing that child before adding keeps a repeat
        // call from stacking banners.
        if (layout.getChildCount() > 1)
            layout.removeViewAt(1);
        layout.addView(adView);
        // Hidden until onAdLoaded, and hidden again on failure, so no empty ad space is shown.
        adView.setVisibility(View.GONE);
        AdRequest request = new AdRequest.Builder()
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(request);
    }

    /**
     * Uses the first entry of LiveNetTV.interstitialPlacements. With no entry or status 0,
     * adMobInterstitial stays null and showAdMobInterstitial returns false.
     */
    private void loadInterstitialAd() {
        if (LiveNetTV.interstitialPlacements == null || LiveNetTV.interstitialPlacements.size() < 1) {
            return;
        }
        AdPlacement placement = LiveNetTV.interstitialPlacements.get(0);
        if (placement.getStatus() == 0) {
            return;
        }
        // A new InterstitialAd is created on every call, so the reload in a close callback
        // replaces the object that was just shown.
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(placement.getPlacementId());
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F62FE61A56BE83DD9B0A26B2A5250EB4")
                .build();
        adMobInterstitial.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on any activity result. With getInterstitialDelayMinutes() at 5, at least 300,000 ms
        // must have passed since playback began.
        long val = System.currentTimeMillis() - playStartTime;
        // The interstitial here is shown only when at least one load has finished; playback is
        // already over at this point.
        if (val >= (adConfig.getInterstitialDelayMinutes() * 60 * 1000) && adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            // Replaces any play-on-close listener from showAdMobInterstitial, so closing this ad
            // only reloads.
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                }
            });
            adMobInterstitial.show();
        }
    }

    private void loadStartAppAd() {
        // The StartAppAd is created once and reused; each call only requests a new ad.
        if (startAppAd == null)
            startAppAd = new StartAppAd(this);
        startAppAd.loadAd();
    }

    /**
     * Test ads are requested on every load. A load error destroys the interstitial and clears the field.
     */
    private void loadFlurryAd() {
        // The object is reused across loads and created again only after onError has cleared the
        // field.
        if (flurryInterstitial == null)
            flurryInterstitial = new FlurryAdInterstitial(this, "interstitial_1");
        FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();
        flurryAdTargeting.setEnableTestAds(true);
        flurryInterstitial.setTargeting(flurryAdTargeting);
        // Only onError acts here: it releases the object so that the next showFlurryAd call starts
        // a new fetch.
        flurryInterstitial.setListener(new FlurryAdInterstitialListener() {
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
                flurryAdInterstitial.destroy();
                // Leaving the field null makes showFlurryAd return false and call loadFlurryAd.
                flurryInterstitial = null;
            }
        });
        flurryInterstitial.fetchAd();
    }

    private void loadAppLovinAd() {
        // The dialog is created once; each call asks the shared AppLovin SDK instance for the next
        // interstitial.
        if (appLovinDialog == null)
            appLovinDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), this);
        AppLovinSdk.getInstance(getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The outer field is named explicitly because the callback's parameter has the
                // same name.
                SearchResultsActivity.this.appLovinAd = appLovinAd;
            }

            @Override
            public void failedToReceiveAd(int i) {
                // A failed load clears any earlier ad, so showAppLovinAd reports false until a
                // later load succeeds.
                SearchResultsActivity.this.appLovinAd = null;
            }
        });
    }
}
