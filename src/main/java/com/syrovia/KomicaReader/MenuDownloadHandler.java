/*
 * Receives the board menu page that MenuSourceClickListener requested. It extracts the links with
 * PreferenceDialog.extractLinks, stores them in ReaderMain's menu field for the chosen source, and
 * saves them as JSON in the default shared preferences. The preference that started the download
 * shows the result in its summary. onFinish enables it again whether the request succeeded or
 * failed.
 */
package com.syrovia.KomicaReader;

import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class MenuDownloadHandler extends TextHttpResponseHandler {
    final Preference p;
    final MenuSourceClickListener source;
    final String server;

    MenuDownloadHandler(MenuSourceClickListener source, Preference p) {
        super();
        this.source = source;
        this.p = p;
        this.server = source.listPreference.getValue();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        p.setEnabled(true);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        // The request URI is the base URI, so Jsoup can resolve the menu's relative links against
        // it.
        final Document doc = Jsoup.parse(response, getRequestURI().toString());

        String[][] data = PreferenceDialog.extractLinks(doc);

        // The source chosen when the download started decides where the data goes.
        if (server.equals("Komica")) {
            // A value that matches none of the four names sets no field, but it is still saved
            // below.
            ReaderMain.komicaMenu = data;
        } else if (server.equals("Camiko")) {
            ReaderMain.camikoMenu = data;
        } else if (server.equals("K2")) {
            ReaderMain.k2Menu = data;
        } else if (server.equals("C2")) {
            ReaderMain.c2Menu = data;
        }

        // For example, source "K2" is saved under the key "K2menu"; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(source.dialog).edit().
                putString(server+"menu", new Gson().toJson(data)).commit();

        p.setSummary("Success");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        error.printStackTrace();
        p.setSummary("Error");
    }
}
