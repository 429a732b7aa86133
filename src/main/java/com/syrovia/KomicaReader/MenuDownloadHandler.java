package com.syrovia.KomicaReader;

import android.preference.Preference;
import android.preference.PreferenceManager;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class MenuDownloadHandler extends com.a.a.a.s {
    final Preference p;
    final MenuSourceClickListener source;

    MenuDownloadHandler(MenuSourceClickListener source, Preference p) {
        super();
        this.source = source;
        this.p = p;
    }

    @Override
    public void a() {
        super.a();
        p.setEnabled(true);
    }

    @Override
    public void a(int statusCode, Header[] headers, String response) {
        // Jsoup resolves relative menu links against the base URI given as the second argument.
        final Document doc = Jsoup.parse(response, b().toString());

        String[][] data = PreferenceDialog.extractLinks(doc);

        // The source is read again here, so the preference's value when the response arrives
        // decides where the data goes.
        if (source.listPreference.getValue().equals("Komica")) {
            ReaderMain.komicaMenu = data;
        } else if (source.listPreference.getValue().equals("Camiko")) {
            ReaderMain.camikoMenu = data;
        } else if (source.listPreference.getValue().equals("K2")) {
            ReaderMain.k2Menu = data;
        } else if (source.listPreference.getValue().equals("C2")) {
            ReaderMain.c2Menu = data;
        }

        // Saved under the source name plus "menu", such as "Komicamenu". commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(source.dialog).edit().
                putString(source.listPreference.getValue()+"menu", new com.google.b.j().a(data)).commit();

        p.setSummary("Success");
    }

    @Override
    public void a(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // The summary shows "Error" and no stored menu is changed.
        error.printStackTrace();
        p.setSummary("Error");
    }
}
