package com.syrovia.KomicaReader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

class PageChooserListener implements DialogInterface.OnClickListener {
    final ReaderMain reader;
    final String[][] pages;

    PageChooserListener(ReaderMain reader, String[][] pages) {
        this.reader = reader;
        this.pages = pages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remembers the chosen index as lastpage. pages[0] holds the URLs. The new page opens
        // without animation, and this activity finishes with result 1.
        SharedPreferences.Editor editor = reader.getPreferences(0).edit();
        editor.putInt("lastpage", which);
        Intent intent = new Intent(reader, ReaderMain.class);
        intent.putExtra("posturl", pages[0][which]);
        editor.commit();

        reader.startActivityForResult(intent, 0);
        reader.overridePendingTransition(0, 0);
        reader.setResult(1);
        reader.finish();
    }
}
