/*
 * Starts a download of the board menu when a preference is clicked. The source picked in a list
 * preference maps to a fixed menu URL. The clicked preference is disabled and shows a progress
 * summary, and MenuDownloadHandler handles the response.
 */
package com.syrovia.KomicaReader;

import android.preference.ListPreference;
import android.preference.Preference;

class MenuSourceClickListener implements Preference.OnPreferenceClickListener {
    final PreferenceDialog dialog;
    final ListPreference listPreference;

    MenuSourceClickListener(PreferenceDialog dialog, ListPreference listPreference) {
        this.dialog = dialog;
        this.listPreference = listPreference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // A value that matches none of the four names leaves url_str null, and the null is still
        // passed to the HTTP client.
        String url_str = null;
        if (this.listPreference.getValue().equals("Komica")) {
            url_str = "http://komica.org/bbsmenu.html";
        } else if (this.listPreference.getValue().equals("Camiko")) {
            url_str = "http://camiko.org/bbsmenu.htm";
        } else if (this.listPreference.getValue().equals("K2")) {
            url_str = "http://komica2.dreamhosters.com/bbsmenu.htm";
        } else if (this.listPreference.getValue().equals("C2")) {
            url_str = "http://ca2.camiko.org/bbsmenu.htm";
        }

        // The preference stays disabled until MenuDownloadHandler's onFinish() enables it
        // again.
        p.setEnabled(false);
        p.setSummary(String.format("Downloading %s menu list...", listPreference.getValue()));
        // The handler captures the list value now, so the result is stored for this source even if
        // the choice changes mid-download.
        KApplication.httpClient.get(url_str, new MenuDownloadHandler(this, p));
        // Returning false reports the click as not handled, so the preference's default click
        // behaviour still runs.
        return false;
    }
}
