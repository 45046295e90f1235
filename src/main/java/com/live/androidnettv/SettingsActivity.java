/*
 * Hosts the general settings screen and decides how to leave it. The nested fragment fills the
 * category-lock, first-tab and country-lock lists from channel data, and keeps summaries in step
 * with stored values. Changes to either lock list set the static preferencesChanged flag. Back and
 * Up then start MainActivity again with a "returnFromSettings" extra; without changes they only
 * finish this screen.
 */
package com.live.androidnettv;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.iptv.androidwatch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * preferencesChanged is static so the fragment's listeners can set it; onCreate clears it each
 * time the screen opens, but not when it is recreated (after a rotation, say).
 */
public class SettingsActivity extends AppCompatActivity {
    protected static boolean preferencesChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so changes made before that
        // stay flagged.
        if (savedInstanceState == null)
            preferencesChanged = false;
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        FlurryAgent.logEvent("Settings Accessed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // Up behaves exactly like Back and returns true for it; any other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            if (preferencesChanged) {
                ToastUtils.showLongToast(this, "Please Wait");
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task,
                // including this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("returnFromSettings", true);
                startActivity(intent);
            } else
                finish();
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the Up button.
        if (preferencesChanged) {
            ToastUtils.showLongToast(this, "Please Wait");
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("returnFromSettings", true);
            startActivity(intent);
        } else
            finish();
    }

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * Shared by every preference passed to bindSummary. Returning true lets the new value be
         * saved.
         */
        Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String s = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference list = (ListPreference) preference;
                    int index = list.findIndexOfValue(s);
                    // A list shows the label for the chosen value: with first-tab value "-2" the
                    // summary reads "None". A value missing from the entries clears the summary.
                    preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
                } else
                    preference.setSummary(s);
                return true;
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            MultiSelectListPreference catLockPref = (MultiSelectListPreference) findPreference(getString(R.string.key_category_lock));
            List<Category> categories = ChannelHelper.getCategories(getActivity());
            // With no categories the screen closes at once, before any list is filled.
            if (categories.size() == 0) {
                Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }
            // The lock list drops category 0, so three categories give two lockable entries at
            // indexes 0 and 1.
            String[] categoryNames = new String[categories.size() - 1];
            String[] categoryIds = new String[categories.size() - 1];

            // The first category is skipped for the lock list
            for (int i = 1; i < categories.size(); i++) {
                Category category = categories.get(i);
                categoryIds[i - 1] = String.valueOf(category.getCategoryId());
                categoryNames[i - 1] = category.getCategoryName();
            }
            catLockPref.setEntries(categoryNames);
            catLockPref.setEntryValues(categoryIds);

            catLockPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    preferencesChanged = true;
                    return true;
                }
            });

            ListPreference firstTabPref = (ListPreference) findPreference(getString(R.string.key_first_tab));
            // The first-tab list has one more slot than there are categories: "None" with id "-2",
            // then every category, the first one included. Three categories give four entries.
            String[] firstTabNames = new String[categories.size() + 1];
            String[] firstTabIds = new String[categories.size() + 1];

            firstTabNames[0] = "None";
            firstTabIds[0] = "-2";

            for (int i = 1; i < categories.size() + 1; i++) {
                Category category = categories.get(i - 1);
                firstTabIds[i] = String.valueOf(category.getCategoryId());
                // A category without a name is listed as "Favourites".
                if (category.getCategoryName() == null)
                    firstTabNames[i] = "Favourites";
                else
                    firstTabNames[i] = category.getCategoryName();
            }
            firstTabPref.setEntries(firstTabNames);
            firstTabPref.setEntryValues(firstTabIds);

            MultiSelectListPreference countryLockPref = (MultiSelectListPreference) findPreference(getString(R.string.key_country_lock));
            List<Country> countries = ChannelHelper.getCountries(getActivity());
            List<Country> filtered = new ArrayList<>();
            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);
                // Countries with an empty name are left out of the lock list.
                if (!country.getCountryName().isEmpty())
                    filtered.add(country);
            }

            // Both arrays are filled from the filtered list in the same order, so each name lines
            // up with its id.
            String[] countryNames = new String[filtered.size()];
            String[] countryIds = new String[filtered.size()];

            for (int i = 0; i < filtered.size(); i++) {
                Country country = filtered.get(i);
                countryIds[i] = String.valueOf(country.getCountryId());
                countryNames[i] = country.getCountryName();
            }
            countryLockPref.setEntries(countryNames);
            countryLockPref.setEntryValues(countryIds);

            countryLockPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    preferencesChanged = true;
                    return true;
                }
            });

            // Copies the stored value for this key to the clipboard, or an empty string when none
            // is stored.
            findPreference(getString(R.string.ultimate_id)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("livenettv_user_id",
                            getPreferenceManager().getSharedPreferences().getString(getString(R.string.ultimate_id), ""));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Application ID copied to clipboard", Toast.LENGTH_SHORT).show();
                    // Returning false leaves the click to the preference's default handling.
                    return false;
                }
            });

            // bindSummary sets summaryListener as the change listener, so changing these three
            // preferences does not set preferencesChanged.
            bindSummary(firstTabPref);
            bindSummary(findPreference(getString(R.string.key_default_player)));
            bindSummary(findPreference(getString(R.string.ultimate_id)));
        }

        private void bindSummary(Preference preference) {
            // The listener is called once at once with the stored value so the summary is filled
            // before any change.
            preference.setOnPreferenceChangeListener(summaryListener);
            if (preference instanceof CheckBoxPreference) {
                // Checkbox values are booleans and would fail a getString read, so they take a
                // separate branch with false as the default.
                summaryListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(),
                                false));
                return;
            }
            summaryListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
        }
    }
}
