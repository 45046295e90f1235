/*
 * Runs a seven-page first-run tour: a ViewPager backed by SectionPagerAdapter shows
 * SectionFragment pages, a CircleIndicator tracks the current page, and a forward button moves one
 * page at a time. The adapter turns each zero-based position into a one-based section number,
 * which the fragment reads from its arguments to choose a layout. The done button on the final
 * page records in default shared preferences that the tour is complete and resets some stored
 * values. It then hands off to MainActivity. Analytics events are logged when the tour begins and
 * when it completes.
 */
package com.live.androidnettv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.iptv.androidwatch.R;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#D32F2F"));
        }

        final ImageButton forwardButton = (ImageButton) findViewById(R.id.imageview_forward);
        final SectionPagerAdapter adapter = new SectionPagerAdapter(getSupportFragmentManager());
        final ViewPager pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(adapter);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Registering the indicator's observer keeps its dots in step with the adapter if the
        // adapter's data set changes after binding.
        adapter.registerDataSetObserver(indicator.getDataSetObserver());

        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("tutorial_begin", new Bundle());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hide the forward button on the last page
                if (position == adapter.getCount() - 1) {
                    forwardButton.setVisibility(View.GONE);
                } else {
                    forwardButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances exactly one page; once the last page has been selected the button is
                // gone, so normal use reaches this only from earlier pages.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
    }

    /**
     * One tour page, rebuilt from its section number; it is public static with the default
     * constructor so the framework can recreate it.
     */
    public static class SectionFragment extends Fragment {
        // The fragment argument representing the section number for a fragment.
        private static final String SECTION_NUMBER_ARG = "section_number";

        /**
         * The number is passed through arguments rather than a field, so it is restored when the
         * system recreates the fragment.
         */
        static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();

            Bundle args = new Bundle();
            args.putInt(SECTION_NUMBER_ARG, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_1, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label2);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.img);

            // The adapter supplies only 1 to 7; any other value matches no case and returns the
            // fragment_1 view with its text and image left as inflated.
            final int sectionNumber = getArguments().getInt(SECTION_NUMBER_ARG);
            switch (sectionNumber) {
                case 1:
                    imageView.setImageResource(R.drawable.ic_launcher_256);
                    textView.setText("Welcome to Live NetTV !\nWe have made many improvements and added some new exciting features.\nSo let's take a tour to get you started.");
                    break;
                // Sections 2 through 7 discard the first inflated view and inflate their own
                // layout, and layout names do not follow section numbers: section 2 uses
                // fragment_8, and position 2 gives section 3 and fragment_2.
                case 2:
                    rootView = inflater.inflate(R.layout.fragment_8, container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_2, container, false);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.fragment_3, container, false);
                    break;
                case 5:
                    rootView = inflater.inflate(R.layout.fragment_4, container, false);
                    break;
                case 6:
                    rootView = inflater.inflate(R.layout.fragment_5, container, false);
                    break;
                case 7:
                    rootView = inflater.inflate(R.layout.fragment_7, container, false);
                    ImageButton doneButton = (ImageButton) rootView.findViewById(R.id.imageview_done);
                    // Focus goes to the done button so a key press can activate it without first
                    // navigating to it.
                    doneButton.requestFocus();
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sets tutorial-c to true and removes channelCache, since putString
                            // with null removes the key. Resets user_id to 0 and sets the default
                            // player key to "-1". apply() writes asynchronously, so the click does
                            // not block on disk.
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                    .putBoolean("tutorial-c", true)
                                    .putString("channelCache", null)
                                    .putInt("user_id", 0)
                                    .putString(getString(R.string.key_default_player), "-1")
                                    .apply();
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("tutorial_complete", new Bundle());
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            // Finishing the intro after starting MainActivity keeps the back
                            // button from returning to the tour.
                            getActivity().finish();
                        }
                    });
                    break;
            }

            return rootView;
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for positions it has not yet created.
     */
    private class SectionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Converts zero-based pager positions to one-based section numbers, so position 0
            // becomes section 1.
            return SectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Must agree with the sections SectionFragment handles and with the last-page check in
            // onPageSelected.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
                case 4:
                    return "SECTION 5";
                case 5:
                    return "SECTION 6";
                case 6:
                    return "SECTION 7";
            }
            // Positions outside 0 to 6 have no title.
            return null;
        }
    }
}
